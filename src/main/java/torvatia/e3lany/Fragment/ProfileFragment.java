/*
 * Shows the logged-in user's profile with two tabs: personal details read from LoginSession, and a
 * two-column grid of the user's ads fetched from the products endpoint. Tapping the ads tab
 * switches the visible panel and reloads the list each time; the personal tab only switches
 * panels. onResume styles the host HomeActivity's header for the profile, and its Back handler
 * pops this fragment and puts back the default header look.
 */
package torvatia.e3lany.Fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import torvatia.e3lany.Activity.EditprofileActivity;
import torvatia.e3lany.Activity.HomeActivity;
import torvatia.e3lany.Adapter.Myadsadapter;
import torvatia.e3lany.Api.APIModel;
import torvatia.e3lany.Helper.LoginSession;
import torvatia.e3lany.Models.Myads;
import torvatia.e3lany.R;

public class ProfileFragment extends Fragment{
    View view;

    private RecyclerView list;
    Myadsadapter myadsadapter;
    /**
     * Backing list for the ads grid, replaced in place on each load so the adapter keeps the same
     * list.
     */
    ArrayList<Myads.DataBean.ProductsBean> productsBeans=new ArrayList<>();
    private ProgressBar progress;
    LinearLayoutManager layoutManage1;


    private CircleImageView img;
    private LinearLayout personal;
    private TextView txtpersonal;
    private LinearLayout myads;
    private TextView txtmyads;
    private LinearLayout linpersonal;
    private TextView phone;
    private TextView email;
    private TextView address;
    private ImageView edit;
    private LinearLayout myads1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated once and reused, so the profile fields are filled from the session only when
        // the view is first built for this fragment.
        if(view==null){
            view = inflater.inflate(R.layout.fragment_profile, container, false);
            initView();
            onclick();


        }
        return view;
    }

    private void initView() {
        img = view.findViewById(R.id.img);
        personal = view.findViewById(R.id.personal);
        txtpersonal = view.findViewById(R.id.txtpersonal);
        myads = view.findViewById(R.id.myads);
        txtmyads = view.findViewById(R.id.txtmyads);
        linpersonal = view.findViewById(R.id.linpersonal);
        phone = view.findViewById(R.id.phone);
        email = view.findViewById(R.id.email);
        address = view.findViewById(R.id.address);
        edit = view.findViewById(R.id.edit);
        list = view.findViewById(R.id.list);
        progress=view.findViewById(R.id.progress);

        // A missing or failing image falls back to ic_profile1.
        Picasso.get().load("http://media.example/storage/"+ LoginSession.setdata(getActivity()).user.image).error(R.drawable.ic_profile1).into(img);
        address.setText(LoginSession.setdata(getActivity()).user.address);
        // The phone is shown as the country code followed directly by the number, with no
        // separator.
        phone.setText(LoginSession.setdata(getActivity()).user.country.code+ LoginSession.setdata(getActivity()).user.phone);
        email.setText(LoginSession.setdata(getActivity()).user.email);

        layoutManage1 = new GridLayoutManager(getActivity(), 2);
        list.setLayoutManager(layoutManage1);
        myadsadapter=new Myadsadapter(productsBeans);
        list.setAdapter(myadsadapter);

        myads1 = view.findViewById(R.id.myads1);



    }
    public void getproducts(){
        progress.setVisibility(View.VISIBLE);


        // No page or filter parameters: the whole list comes in one response.
        String data="products";

        Log.e("data",data);
        APIModel.getMethod(getActivity(), data, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable){

                // handleFailure is given a callback that repeats this request.
                APIModel.handleFailure(getActivity(), statusCode, responseString, new APIModel.RefreshTokenListener() {
                    @Override
                    public void onRefresh() {
                        getproducts();
                    }
                });


                progress.setVisibility(View.GONE);




            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                {


                        Log.e("subcat",responseString);
                        Type serviceObjectType = new TypeToken<Myads>() {
                        }.getType();

                        Myads ads= new Gson().fromJson(responseString,serviceObjectType );

                    // Cleared before adding, so each tap on the ads tab replaces the grid rather
                    // than listing the same ads again.
                    productsBeans.clear();
                    productsBeans.addAll(ads.data.products);
                        myadsadapter.notifyDataSetChanged();
                    progress.setVisibility(View.GONE);
                }
            }
        });



    }

    private void onclick() {
        // The two tabs mirror each other: the chosen one gets the accent color, the other the
        // grey, and only its panel stays visible.
        personal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtpersonal.setBackgroundColor(Color.parseColor("#5A82F8"));
                txtmyads.setBackgroundColor(Color.parseColor("#f6f6f6"));
                linpersonal.setVisibility(View.VISIBLE);
                myads1.setVisibility(View.GONE);
            }
        });
        myads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtmyads.setBackgroundColor(Color.parseColor("#5A82F8"));
                txtpersonal.setBackgroundColor(Color.parseColor("#f6f6f6"));
                linpersonal.setVisibility(View.GONE);
                myads1.setVisibility(View.VISIBLE);

                // Ads are fetched again on every switch to this tab.
                getproducts();
            }
        });
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getActivity(), EditprofileActivity.class);
                getActivity().startActivity(intent);


            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity)getActivity()).drawable.setBackgroundResource(0);
        ((HomeActivity)getActivity()).lintitle.setBackgroundColor(Color.parseColor("#5A82F8"));
        ((HomeActivity)getActivity()).title.setText(getString(R.string.profile));
        ((HomeActivity)getActivity()).search.setVisibility(View.VISIBLE);
        ((HomeActivity)getActivity()).search.setImageResource(R.drawable.ic_search1);
        ((HomeActivity) getActivity()).addproduct.setVisibility(View.GONE);
        ((HomeActivity)getActivity()).title.setTextColor(Color.parseColor("#ffffff"));
        // Focus is needed for the key listener below to see Back.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction()==KeyEvent.ACTION_UP&&keyCode==KeyEvent.KEYCODE_BACK){

                    // After popping, the header is set back to its default look: the ic_search
                    // icon, the accent title color, a transparent bar and a background chosen by
                    // the language string.
                    getFragmentManager().popBackStack();
                    ((HomeActivity)getActivity()).search.setImageResource(R.drawable.ic_search);
                    ((HomeActivity)getActivity()).title.setTextColor(Color.parseColor("#5A82F8"));
                    if(getString(R.string.language1).equals("ar")){
                        ((HomeActivity)getActivity()).drawable.setBackgroundResource(R.drawable.login);
                        ((HomeActivity)getActivity()).lintitle.setBackgroundColor(Color.parseColor("#00000000"));
                    }
                    else{
                        ((HomeActivity)getActivity()).drawable.setBackgroundResource(R.drawable.bg_en);
                        ((HomeActivity)getActivity()).lintitle.setBackgroundColor(Color.parseColor("#00000000"));
                    }
                    return true;
                }
                else{
                    return false;
                }
            }
        });

    }
}
