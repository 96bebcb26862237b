/*
 * Runs the app's main screen: a side drawer whose rows swap fragments inside the single container
 * R.id.fram, plus activity results that feed pictures and a picked place into the add-product
 * fragment. onCreate inflates the layout, initView binds views, sets the drawer header from
 * LoginSession.isLogin and pushes the starting fragments, and onclick then wires every row. Each
 * screen change goes through replaceFragment or replaceFragment1, which key back-stack entries by
 * fragment class name, so reopening a screen pops back to its entry instead of stacking a copy.
 * The public fields can be changed from outside this class, and type steers the two trailing
 * blocks of onActivityResult.
 */
package torvatia.e3lany.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import torvatia.e3lany.Api.APIModel;
import torvatia.e3lany.Fragment.AboutusFragment;
import torvatia.e3lany.Fragment.AddproductFragment;
import torvatia.e3lany.Fragment.BundlesFragment;
import torvatia.e3lany.Fragment.ContactusFragment;
import torvatia.e3lany.Fragment.FavoriateFragment;
import torvatia.e3lany.Fragment.HomeFragment;
import torvatia.e3lany.Fragment.MessagesFragment;
import torvatia.e3lany.Fragment.NotificationFragment;
import torvatia.e3lany.Fragment.OffersFragment;
import torvatia.e3lany.Fragment.ProductsFragment;
import torvatia.e3lany.Fragment.ProfileFragment;
import torvatia.e3lany.Fragment.SettingsFragment;
import torvatia.e3lany.Fragment.ShorotFragment;
import torvatia.e3lany.Fragment.TechnicalsupportFragment;
import torvatia.e3lany.Helper.Gdata;
import torvatia.e3lany.Helper.LoginSession;
import torvatia.e3lany.Helper.camera.Camera;
import torvatia.e3lany.Helper.camera.ImageConverter;
import torvatia.e3lany.R;

public class HomeActivity extends AppCompatActivity {

   /**
    * Drawer that holds the header and every navigation row; initView looks all of them up inside
    * it, and the listeners open and close it on the START edge.
    */
   public DrawerLayout drawable;
    public TextView title;
    public ImageView search;
   private FrameLayout fram;
   public ImageView addproduct;
   /**
    * Read only at the end of onActivityResult: 1 runs the place block, which sets it back to 0
    * when it completes, and 45 runs the gallery block, which leaves it unchanged.
    */
   public  int type=0;


    // drawer header
    private LinearLayout lin;
    /**
     * Avatar and name for a signed-in user, inside the lin header row.
     */
    private CircleImageView profileImg;
    private TextView nameTxt;

    /**
     * Row with the login and register links, shown in place of lin when nobody is signed in.
     */
    private LinearLayout linlogin;
    private TextView login;
    private TextView reg;


    //////////////////////////////////////


    private LinearLayout homeBtn;
    private LinearLayout profile;
    private LinearLayout boostAdsBtn;
    private LinearLayout message;
    private LinearLayout favBtn;
    private LinearLayout notifications;
    private LinearLayout settingsBtn;
    private LinearLayout supportBtn;
    private LinearLayout contacBtn;
    private LinearLayout aboutUsBtn;
    private LinearLayout logoutBtn;
    private LinearLayout offers;

    private ImageView menu;
    public LinearLayout lintitle;
    //////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must finish before onclick, because every listener is attached to a field
        // initView assigns, and menu is only bound at its very end.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initView();
        onclick();
    }


    /**
     * Binds views, fills the drawer header for the current login state and, on a fresh start only,
     * pushes HomeFragment plus any screen requested by the launching intent's extras.
     */
    private void initView() {
        drawable = findViewById(R.id.drawable);
        title = findViewById(R.id.title);
        search = findViewById(R.id.search);
        fram = findViewById(R.id.fram);
        addproduct = findViewById(R.id.addproduct);


        lin = drawable.findViewById(R.id.lin);
        profileImg = drawable.findViewById(R.id.profileImg);
        nameTxt = drawable.findViewById(R.id.nameTxt);


        linlogin = drawable.findViewById(R.id.linlogin);
        login = drawable.findViewById(R.id.login);
        reg = drawable.findViewById(R.id.reg);



        homeBtn = drawable.findViewById(R.id.homeBtn);
        offers = drawable.findViewById(R.id.offers);
        profile = drawable.findViewById(R.id.profile);
        boostAdsBtn = drawable.findViewById(R.id.boostAdsBtn);
        message = drawable.findViewById(R.id.message);
        favBtn = drawable.findViewById(R.id.favBtn);
        notifications = drawable.findViewById(R.id.notifications);
        settingsBtn = drawable.findViewById(R.id.settingsBtn);
        supportBtn = drawable.findViewById(R.id.supportBtn);
        contacBtn = drawable.findViewById(R.id.contacBtn);
        aboutUsBtn = drawable.findViewById(R.id.aboutUsBtn);
        logoutBtn = drawable.findViewById(R.id.logoutBtn);


        // The flag is read once, when the activity is created, so the header shows the login state
        // of that moment.
        if(LoginSession.isLogin) {
            lin.setVisibility(View.VISIBLE);
            linlogin.setVisibility(View.GONE);
            // The user's image path is appended to the storage base URL; if loading fails Picasso
            // shows ic_profile1 instead.
            Picasso.get().load("http://app-host.example/storage/"+ LoginSession.setdata(this).user.image).error(R.drawable.ic_profile1).into(profileImg);
            nameTxt.setText(LoginSession.setdata(this).user.name);

            // Registers this device's messaging token with the backend; it runs only for signed-in
            // users.
            sendtoken();

            // Paired with the unsubscribe in setlogout, so the device receives topic pushes only
            // while signed in.
            FirebaseMessaging.getInstance().subscribeToTopic("el3any_android");

        }
        else {
            lin.setVisibility(View.GONE);
            linlogin.setVisibility(View.VISIBLE);
            // Guests get no logout row, so setlogout can only be started from a signed-in header.
            logoutBtn.setVisibility(View.GONE);
        }



        // A recreated activity gets its back stack back, so the screens are pushed only on a
        // fresh start; otherwise the user's screen would be popped and the extras replayed.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            // HomeFragment goes in first so it sits at the bottom of the back stack; with the
            // extra "offer" the stack becomes Home then Offers, and Back returns to Home.
            replaceFragment(new HomeFragment());



            // This check is separate from the chain below, so an intent carrying both "not" and
            // "shorot" pushes Home, Notification and then Shorot, leaving Shorot on top.
            if (getIntent().hasExtra("not")){
                replaceFragment(new NotificationFragment());

            }
            // "shorot", "offer" and "pro" are exclusive: the first of them found in that order
            // wins.
            if (getIntent().hasExtra("shorot")){
                replaceFragment(new ShorotFragment());

            }else if (getIntent().hasExtra("offer")){

                replaceFragment(new OffersFragment());
            }

          else  if (getIntent().hasExtra("pro")){

                // Missing int extras fall back to 0 and a missing cat_name becomes null in the
                // bundle.
                Bundle b = new Bundle();
                b.putInt("cat_id",getIntent().getIntExtra("cat_id",0));
                b.putString("cat_name",getIntent().getStringExtra("cat_name"));
                b.putInt("subcat_id",getIntent().getIntExtra("subcat_id",0));
                //////////////////
                if (getIntent().hasExtra("brand_id")){
                    b.putInt("brand_id",getIntent().getIntExtra("brand_id",0));
                    Log.e("ffd","eded");

                }
                replaceFragment1(new ProductsFragment(),b);


            }
        }




        // menu must be bound here, before onCreate calls onclick, which sets its listener.
        menu = findViewById(R.id.menu);

        lintitle= findViewById(R.id.lintitle);

    }


    /**
     * popBackStackImmediate with flag 0 synchronously pops every entry above the one named after
     * this class and keeps that entry on top, returning true; only when no such entry exists is a
     * new transaction committed. Example: with Home, Offers, Settings on the stack, passing a new
     * OffersFragment pops Settings, shows the existing Offers and never uses the new instance.
     */
    public  void replaceFragment(Fragment fragmet) {
        String backStateName = fragmet.getClass().getName();
        FragmentManager manager = getSupportFragmentManager();
// fragment not in back stack, create it.
        if (!manager.popBackStackImmediate(backStateName, 0)) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.replace(R.id.fram, fragmet);
            ft.addToBackStack(backStateName);
            ft.commit();
        }
    }
////////REPLACE FRAGMENT WITH ARGUMENTS
    public  void replaceFragment1(Fragment fragmet, Bundle b) {
        String backStateName = fragmet.getClass().getName();
        FragmentManager manager = getSupportFragmentManager();
        // Arguments are attached before any transaction, so the fragment has them from the moment
        // it is added.
        fragmet.setArguments(b);

// fragment not in back stack, create it.
        if (!manager.popBackStackImmediate(backStateName, 0)) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.replace(R.id.fram, fragmet);
            ft.addToBackStack(backStateName);
            ft.commit();
        }
    }


    //SEND TOKEN
    private void sendtoken() {
        RequestParams params = new RequestParams();
          params.put("token", FirebaseInstanceId.getInstance().getToken());
          params.put("type","1");


        APIModel.postMethod(this, "token/update", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable t) {
            }
        });
    }

    /**
     * Wires the toolbar buttons and every drawer row; rows marked for signed-in users call
     * LoginSession.plsGoLogin for guests instead of switching screens.
     */
    private void onclick() {

        addproduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Adding a product needs a signed-in user; this button does not touch the drawer.
                if (LoginSession.isLogin) {
                    AddproductFragment addproductFragment = new AddproductFragment();
                    replaceFragment(addproductFragment);
                }else {
                LoginSession.plsGoLogin(HomeActivity.this);
                }



            }
        });

        notifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (LoginSession.isLogin) {

                    NotificationFragment notificationFragment = new NotificationFragment();
                    replaceFragment(notificationFragment);
                }else {
                LoginSession.plsGoLogin(HomeActivity.this);

                }

                // Runs after either branch, so the drawer closes whether the screen opened or the
                // login prompt was shown.
                drawable.closeDrawer(Gravity.START);
            }
        });


        settingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawable.closeDrawer(Gravity.START);

                SettingsFragment settingsFragment=new SettingsFragment();
                replaceFragment(settingsFragment);
            }
        });

        // Toggles the drawer, so one button both opens and closes it.
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (drawable.isDrawerOpen(Gravity.START)) {
                    drawable.closeDrawer(Gravity.START);
                } else {
                    drawable.openDrawer(Gravity.START);
                }
            }
        });


        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                drawable.closeDrawer(Gravity.START);
                // Login and registration are separate activities started over this one; nothing in
                // them changes the header shown here until the activity is created again.
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);

            }
        });
        reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                drawable.closeDrawer(Gravity.START);
                Intent intent = new Intent(getApplicationContext(), RegActivity.class);
                startActivity(intent);

            }
        });
        favBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (LoginSession.isLogin) {

                    // Looks at whatever fragment the container shows now; if it is null nothing is
                    // pushed and only the drawer closes.
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fram);
                    if (fragment != null) {
                        // Matches on the full class name as a string literal, so moving or
                        // renaming the class without updating the literal sends every tap to the
                        // else branch, which then pops back to the existing entry.
                        if (fragment.getClass().getName().equals("torvatia.e3lany.Fragment.FavoriateFragment")) {
                            drawable.closeDrawer(Gravity.START);
                        } else {
                            drawable.closeDrawer(Gravity.START);

                            FavoriateFragment favoriateFragment = new FavoriateFragment();
                            replaceFragment(favoriateFragment);
                        }
                    }
                } else {
                    LoginSession.plsGoLogin(HomeActivity.this);

                }
                // Closes the drawer on every path, including after the guest login prompt.
                drawable.closeDrawer(Gravity.START);

            }
        });
        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike the favourites and messages rows, this pushes ProfileFragment without
                // checking which screen is showing; replaceFragment pops back to an existing
                // profile entry if there is one.
                if (LoginSession.isLogin) {

                    drawable.closeDrawer(Gravity.START);

                    ProfileFragment profileFragment = new ProfileFragment();
                    replaceFragment(profileFragment);
                } else {
                    LoginSession.plsGoLogin(HomeActivity.this);
                }
                drawable.closeDrawer(Gravity.START);

            }
        });
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // For guests only the login prompt runs; this row leaves the drawer open.
                if (LoginSession.isLogin) {

                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fram);
                    if (fragment != null) {
                        if (fragment.getClass().getName().equals("torvatia.e3lany.Fragment.MessagesFragment")) {
                            drawable.closeDrawer(Gravity.START);
                        } else {
                            drawable.closeDrawer(Gravity.START);

                            MessagesFragment messagesFragment = new MessagesFragment();
                            replaceFragment(messagesFragment);
                        }
                    }
                } else {
                    LoginSession.plsGoLogin(HomeActivity.this);
                }
            }
        });


        // Offers, home, bundles, about, contact and support rows open without any login check.
        offers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fram);
                if (fragment != null) {
                    if (fragment.getClass().getName().equals("torvatia.e3lany.Fragment.OffersFragment")) {
                        drawable.closeDrawer(Gravity.START);
                    } else {
                        drawable.closeDrawer(Gravity.START);

                        OffersFragment offerFragment = new OffersFragment();
                        replaceFragment(offerFragment);
                    }
                }

            }
        });
        // HomeFragment is pushed first at startup, so this tap pops back to that first entry and
        // discards every screen above it.
        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fram);
                if (fragment != null) {
                    if (fragment.getClass().getName().equals("torvatia.e3lany.Fragment.HomeFragment")) {
                        drawable.closeDrawer(Gravity.START);
                    } else {
                        drawable.closeDrawer(Gravity.START);

                        HomeFragment homeFragment = new HomeFragment();
                        replaceFragment(homeFragment);
                    }
                }

            }
        });




        boostAdsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fram);
                if (fragment != null) {
                    if (fragment.getClass().getName().equals("torvatia.e3lany.Fragment.BundlesFragment")) {
                        drawable.closeDrawer(Gravity.START);
                    } else {
                        drawable.closeDrawer(Gravity.START);

                        BundlesFragment bundlesFragment = new BundlesFragment();
                        replaceFragment(bundlesFragment);
                    }
                }

            }
        });


        aboutUsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fram);
                if (fragment != null) {
                    if (fragment.getClass().getName().equals("torvatia.e3lany.Fragment.AboutusFragment")) {
                        drawable.closeDrawer(Gravity.START);
                    } else {
                        drawable.closeDrawer(Gravity.START);

                        AboutusFragment aboutusFragment = new AboutusFragment();
                        replaceFragment(aboutusFragment);
                    }
                }

            }
        });

        contacBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fram);
                if (fragment != null) {
                    if (fragment.getClass().getName().equals("torvatia.e3lany.Fragment.ContactusFragment")) {
                        drawable.closeDrawer(Gravity.START);
                    } else {
                        drawable.closeDrawer(Gravity.START);

                        ContactusFragment contactusFragment = new ContactusFragment();
                        replaceFragment(contactusFragment);
                    }
                }
            }
        });


        supportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fram);
                if (fragment != null) {
                    if (fragment.getClass().getName().equals("torvatia.e3lany.Fragment.TechnicalsupportFragment")) {
                        drawable.closeDrawer(Gravity.START);
                    } else {
                        drawable.closeDrawer(Gravity.START);

                        TechnicalsupportFragment technicalsupportFragment = new TechnicalsupportFragment();
                        replaceFragment(technicalsupportFragment);
                    }
                }

            }
        });


        // Logout happens only when the server call in setlogout succeeds; tapping does nothing
        // else locally.
        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             setlogout();

            }
        });


        // Search opens its own activity regardless of login state.
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(HomeActivity.this, SearchActivity.class);
                startActivity(intent);

            }
        });

    }


    /**
     * Calls client/logout; on success it closes the drawer, leaves the messaging topic and clears
     * the stored session. On failure APIModel.handleFailure receives a callback that reruns
     * setlogout whenever it invokes onRefresh.
     */
    private void setlogout() {
        APIModel.getMethod(this, "client/logout", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                drawable.closeDrawer(Gravity.START);
                FirebaseMessaging.getInstance().unsubscribeFromTopic("el3any_android");
                LoginSession.clearData(HomeActivity.this);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable t) {

                APIModel.handleFailure(HomeActivity.this, statusCode, errorResponse, new APIModel.RefreshTokenListener() {
                    @Override
                    public void onRefresh() {
                        setlogout();
                    }
                });
            }
        });
    }




    /**
     * Callers may use this only while an OffersFragment fills the container; with any other
     * fragment the cast throws ClassCastException, and with none the field writes throw
     * NullPointerException. page is reset to 1 before loading, so results for the new id start
     * from the first page.
     */
    public  void getproductsoffers(int id){

        OffersFragment offersFragment= (OffersFragment) getSupportFragmentManager().findFragmentById(R.id.fram);
        offersFragment.id=id;
        offersFragment.page=1;
        offersFragment.getproducts(id);

    }


    /**
     * Runs three stages for every result: request-code branches wrapped in a try that prints
     * out-of-memory, null-pointer and runtime errors, then the type 1 block, then the type 45
     * block. Each stage casts the container fragment to AddproductFragment, so it expects that
     * screen to be showing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Request code 100 reads the bitmap from the "data" extra and keeps it in the shared
            // Camera.myBitmap; it is also turned into a Uri and a file path, and the compressed
            // file supplies the Base64 string.
            if (requestCode == 100) {
                if (resultCode == Activity.RESULT_OK) {
                    Camera.myBitmap = (Bitmap) data.getExtras().get("data");
                    Uri tempUri = Camera.getImageUri(HomeActivity.this, Camera.myBitmap);
                    File file = new File(Camera.compressImage(Camera.getRealPathFromURI(tempUri)));
                    AddproductFragment addproductFragment = (AddproductFragment) getSupportFragmentManager().findFragmentById(R.id.fram);

                    // Round-trips the bitmap through PNG bytes, a lossless format that ignores the
                    // quality of 100, to get a separate Bitmap for display.
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    Camera.myBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                    InputStream input = new ByteArrayInputStream(os.toByteArray());
                    Bitmap bit = BitmapFactory.decodeStream(input);

                    // imgbitmaps and imgstrings are appended one after the other, so index i in
                    // both lists refers to the same picture.
                    addproductFragment.imgbitmaps.add(bit);
                    addproductFragment.imageadapter.notifyDataSetChanged();

                    String imgBase64String = ImageConverter.getBase64FromFile(file);
                    addproductFragment.imgstrings.add(imgBase64String);

                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // A cancelled result and any other non-OK code get different messages, and
                    // nothing is added.
                    Toast.makeText(HomeActivity.this, R.string.camera_closed, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(HomeActivity.this, R.string.failed_to_open_camera, Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == 1) {
                if (resultCode == Activity.RESULT_OK) {

                    // The return leaves the whole method, so the type 1 and type 45 blocks are
                    // skipped for this result too.
                    if (data == null) {

                        Toast.makeText(HomeActivity.this, " Failed to select picture", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Uri selectedImage = data.getData();

                    // Compression runs before the inner try, so a failure here is caught by the
                    // outer catches and nothing is added.
                    File file = new File(Camera.compressImage(Camera.getRealPathFromURI(selectedImage)));


                    try {
                        // If reading the bitmap throws IOException, the inner catch prints it and
                        // neither list grows.
                        Camera.myBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                        AddproductFragment addproductFragment = (AddproductFragment) getSupportFragmentManager().findFragmentById(R.id.fram);

                        ByteArrayOutputStream os = new ByteArrayOutputStream();
                        Camera.myBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                        InputStream input = new ByteArrayInputStream(os.toByteArray());
                        Bitmap bit = BitmapFactory.decodeStream(input);

                        addproductFragment.imgbitmaps.add(bit);
                        addproductFragment.imageadapter.notifyDataSetChanged();

                        String imgBase64String = ImageConverter.getBase64FromFile(file);
                        addproductFragment.imgstrings.add(imgBase64String);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                }
            }
            else if (requestCode == 456 ) {
                // Copies the picked place's coordinates into the fragment, and Gdata.getAddress1
                // then fills txtaddress from them.
                if (resultCode == Activity.RESULT_OK) {
                    AddproductFragment addproductFragment = (AddproductFragment) getSupportFragmentManager().findFragmentById(R.id.fram);
                    Place place = PlacePicker.getPlace(data, HomeActivity.this);
                    addproductFragment.lat = place.getLatLng().latitude;
                    addproductFragment.lon = place.getLatLng().longitude;
                    Gdata.getAddress1(addproductFragment.lat, addproductFragment.lon, addproductFragment.txtaddress);

                }
            }


        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }
        catch (NullPointerException e){
            e.printStackTrace();
        }catch (RuntimeException e){
            e.printStackTrace();
        }


        // Handles data as a place result whatever the request code was; any exception is
        // swallowed, and type returns to 0 only when every step before that line succeeds.
        try {
            if (type==1) {
                AddproductFragment addproductFragment = (AddproductFragment) getSupportFragmentManager().findFragmentById(R.id.fram);
                Place place = PlacePicker.getPlace(data, HomeActivity.this);
                addproductFragment.lat = place.getLatLng().latitude;
                addproductFragment.lon = place.getLatLng().longitude;
                Gdata.getAddress1(addproductFragment.lat, addproductFragment.lon, addproductFragment.txtaddress);

                type=0;
            }

        }catch (Exception e){}


        // multiple images picked from the gallery
        if (type==45 && data != null) {
            // ClipData is checked first; when it is absent, a single picked image is read from
            // getData instead.
            if (data.getClipData() != null) {

                AddproductFragment addproductFragment = (AddproductFragment) getSupportFragmentManager().findFragmentById(R.id.fram);

                int count = data.getClipData().getItemCount();
                for (int i = 0; i < count; i++) {
                    Uri imageUri = data.getClipData().getItemAt(i).getUri();
                    try {
                        // Each Uri is decoded twice, once for the display list and once for
                        // ImageConverter.convert; an IOException skips the rest of that item and
                        // the loop moves on to the next.
                        addproductFragment.imgbitmaps.add(MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri));
                        addproductFragment.imgstrings.add(ImageConverter.convert(MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri)));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The adapter is told about the new pictures once, after the loop has added them
                // all.
                addproductFragment.imageadapter.notifyDataSetChanged();

            } else if (data.getData() != null) {
                Uri selectedImage = data.getData();

                AddproductFragment addproductFragment = (AddproductFragment) getSupportFragmentManager().findFragmentById(R.id.fram);
                try {
                    addproductFragment.imgbitmaps.add(MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage));
                    addproductFragment.imgstrings.add(ImageConverter.convert(MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage)));
                    // The notify sits inside the try, so it runs only after both adds succeed.
                    addproductFragment.imageadapter.notifyDataSetChanged();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }



    }
}
