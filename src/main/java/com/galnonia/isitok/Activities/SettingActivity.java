/*
 * Runs the settings screen, which switches between a main menu and several sub-views inside one
 * layout: profile edit, password change, blocked users and an FAQ web page. It records the visible
 * sub-view in currentPage, and back() and save() act on that value. Each server request passes
 * this activity and the name of the public method that handles its reply. So renaming
 * updateCallback, GetBlockUsersCallback, GetUnBlockCallback or GetdeleteCallback means changing
 * the matching string too. A successful update writes the reply into the shared Globals.selfUser
 * and notifies ProfileInfoChangeObserver. Logging out, directly or after deleting the account,
 * clears the stored credentials and opens the login screen as a new task.
 */
package com.galnonia.isitok.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.galnonia.R;
import com.galnonia.isitok.Classes.BlockUsersClass;
import com.galnonia.isitok.Classes.Globals;
import com.galnonia.isitok.Classes.PrefsManager;
import com.galnonia.isitok.Classes.UserClass;
import com.galnonia.isitok.Fragments.ReqType;
import com.galnonia.isitok.Helpers.BaseAppCombatActivity;
import com.galnonia.isitok.Helpers.PopupMessage;
import com.galnonia.isitok.Helpers.ProfileInfoChangeObserver;
import com.galnonia.isitok.Helpers.UserBlockManager;
import com.galnonia.isitok.RequestManager;
import com.pelteno.insider.Insider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingActivity extends BaseAppCombatActivity {

    private static final String tag = "SettingActivity";
    private TextView saveBtn;
    private ImageButton backBtn;
    private TextView headertextView;
    private LinearLayout mainLayout;
    private LinearLayout profileLayout;
    private LinearLayout passwordLayout;
    private Button profileEditBtn;
    private Button changePasswordBtn;
    private Button blockUserBtn;
    private Button exitBtn;
    private EditText name;
    private EditText surname;
    private EditText email;
    private EditText cellphone;
    private EditText info;
    private EditText website;
    private EditText currentPassword;
    private EditText newpassword;
    private EditText newpasswordAgain;
    View rootView;
    /**
     * Names the visible sub-view: "mainSetting" is the menu, and the view methods set
     * "profileEdit", "changePassword", "blockUser" or "questions". save() and back() decide what
     * to do from this value.
     */
    protected String currentPage = "mainSetting";
    /**
     * Collects blocked users across all pages of one load, and null marks the start of a fresh
     * load. Its index order matches the child order of the list layout, which GetUnBlockCallback
     * relies on to remove the right row.
     */
    private List<BlockUsersClass> blockUsers;
    /**
     * Id of the user whose unblock request was last sent, read back by GetUnBlockCallback when the
     * reply arrives.
     */
    private String selectUserID;
    private Button notificationBtn;
    private Button questionBtn;
    private ConstraintLayout blockUserView;
    private ScrollView blockUserHorizontalScrollView;
    private TextView blockUserEmptyTv;
    private RelativeLayout questionView;
    private WebView questionWebView;
    private Button deleteAccont;

    /**
     * Sends the delete request with no parameters, and GetdeleteCallback handles the reply. Only
     * the confirm button of the dialog in deleteAccont reaches it.
     */
    private void DeleteAccount()
    {
        RequestManager.getInstance().MakeRequest("user/delete", ReqType.POST,null,null,this,"GetdeleteCallback",null);
    }

    /**
     * Shows the blocked-user view and starts a load from page 1. Setting the list to null first
     * keeps a repeat visit from appending to the users of the previous one.
     */
    private void  blockUsers() {
        currentPage="blockUser";
        // The member id is parsed as an int, so a non-numeric selfUser.userID throws here before
        // the view changes.
        Globals.sendEvent("Settings","Banned Members","MemberId",Integer.parseInt(Globals.selfUser.userID));
        hideViews();
        blockUserView.setVisibility(View.VISIBLE);
        blockUserEmptyTv.setVisibility(View.INVISIBLE);

        HashMap<String,String> getParams = new HashMap<>();
        getParams.put("page","1");
        blockUsers = null;
        GetBlockUsers(getParams);
    }

    /**
     * Sends a password change through the same update request as a profile save. It resends the
     * profile values already held in Globals.selfUser, and the final true adds the two password
     * fields.
     */
    private void changePassword(){

        Log.i(tag,"ChangePassword ");
        if (checkIsPassValied()){
            updateProfileData(
                    Globals.selfUser.userID,
                    Globals.selfUser.namesurname,
                    Globals.selfUser.gender,
                    Globals.selfUser.phone,
                    Globals.selfUser.about,
                    Globals.selfUser.webSiteURL,
                    currentPassword.getText().toString(),
                    newpassword.getText().toString(),true);

            Log.i(tag,"EditProfile ");
        }
    }

    /**
     * Checks that the fields are non-empty, the current password first, and that the new password
     * was typed the same twice. The first failed check shows its dialog and the method returns
     * false.
     */
    private boolean checkIsPassValied(){
        boolean isValid = false;

        // matches("") is true only for an empty string, so a field holding only spaces counts as
        // filled.
        if (currentPassword.getText().toString().matches("")){

            Globals.singleDialogBox(PopupMessage.passwordConfirmEmptyText,PopupMessage.passwordConfirmEmptyConfirm,this);

        }else if(newpassword.getText().toString().matches("") || newpasswordAgain.getText().toString().matches("")) {
            Globals.singleDialogBox(PopupMessage.newPasswordEmptyText,PopupMessage.newPasswordEmptyConfirm,this);

        }else if(!newpassword.getText().toString().equals(newpasswordAgain.getText().toString())) {
            Globals.singleDialogBox(PopupMessage.passwordConfirmEmptyText,PopupMessage.passwordConfirmEmptyConfirm,this);

        }else{
            // success
            isValid =true;
        }


        return isValid;
    }

    /**
     * Asks for confirmation before deleting. Each text falls back to a built-in string when
     * PopupMessage has none, and the negative button does nothing.
     */
    private void deleteAccont()
    {
        String dalogTitle = PopupMessage.deleteAccountTitle != null ? PopupMessage.deleteAccountTitle : "Hesabınızı silmek istediğinizden emin misiniz?";
        String confirmText = PopupMessage.deleteAccountConfirm != null ? PopupMessage.deleteAccountConfirm : "Tamam";
        String cancelText = PopupMessage.deleteAccountCancel != null ? PopupMessage.deleteAccountCancel : "İptal";
        new AlertDialog.Builder(this)
                .setTitle("Uyarı")
                .setMessage(dalogTitle)
                .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        DeleteAccount();

                    }
                })

                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })

                .create()
                .show();
    }
    /**
     * Sends the logout event first, because it reads selfUser.userID, which is replaced a few
     * steps later. CLEAR_TASK with NEW_TASK makes the login screen replace every activity in the
     * task. Then the shared user is reset, the stored id, token and password are blanked, Insider
     * gets an empty userId and Facebook login is ended.
     */
    private void exit(){
        Globals.sendEvent("Settings","Logout","MemberId",Integer.parseInt(Globals.selfUser.userID));
        Intent intent = new Intent(getApplicationContext(), MainLogin.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        Globals.selfUser = new UserClass();
        PrefsManager.setUserID("");
        PrefsManager.setToken("");
        PrefsManager.setPass("");

        HashMap<String, Object> attributes = new HashMap<>();
        attributes.put("userId", "");
        Insider.Instance.setUserAttributes(attributes);
        LoginManager.getInstance().logOut();
    }
    /**
     * Fills the form from Globals.selfUser and leaves every field untouched when the full name is
     * null. The name is split on spaces: the last word becomes the surname and all earlier words
     * the name.
     */
    private void getData(){
        if (Globals.selfUser.namesurname!=null) {
            String nameText = "";
            String surnameText = "";
            String[] items = Globals.selfUser.namesurname.split(" ");
            if (items.length > 0) {

                nameText = items[0];
                // For "A B C" the split gives three items, so size is 2 and the loop runs only for
                // i=1, which gives name "A B" and surname "C". A single word "A" skips the loop
                // and leaves the surname empty.
                int size = items.length - 1;
                for (int i = 1; i < size; i++) {
                    nameText += " " + items[i];
                }
                if (items.length > 1) {
                    surnameText = items[items.length - 1];
                }
            }
            name.setText(nameText);
            surname.setText(surnameText);
            email.setText(Globals.selfUser.email);
            cellphone.setText(Globals.selfUser.phone);
            info.setText(Globals.selfUser.about);
            website.setText(Globals.selfUser.webSiteURL);
        }

    }
    /**
     * Saves only when name, surname, phone, email and info are all non-empty, and does nothing
     * with no message otherwise. The website may be empty. Name and surname are joined with one
     * space, the reverse of the split in getData.
     */
    private void profileEdit() {

        if ( !name.getText().toString().matches("") &&
                !surname.getText().toString().matches("") &&
                !cellphone.getText().toString().matches("") &&
                !email.getText().toString().matches("") &&
                !info.getText().toString().matches("")){

            String namesurname = name.getText()+" "+surname.getText();
            String aboutUs =info.getText().toString();
            String webSiteUrl =website.getText().toString();
            if (!webSiteUrl.matches("") && !webSiteUrl.startsWith("https://") && !webSiteUrl.startsWith("http://")){
                webSiteUrl = "https://" + webSiteUrl;
            }
            // The stored gender is sent unchanged, and the blank password values are ignored
            // because the flag is false.
            updateProfileData(
                    Globals.selfUser.userID,
                    namesurname,
                    Globals.selfUser.gender,
                    cellphone.getText().toString(),
                    aboutUs,
                    webSiteUrl,
                    "",
                    "",false);

            Log.i(tag,"EditProfile ");
        }

    }
    private void startNotificationSettingsIntent() {
        Intent intent = new Intent(this, NotificationSettingsActivity.class);
        startActivity(intent);
    }

    /**
     * Builds the POST body for "user/update" with the server's field names. The current and new
     * password are added only when isChangePassword is true, so profile saves never send password
     * keys. updateCallback handles the reply.
     */
    private void updateProfileData(
            String id,
            String ad_soyad,
            String cinsiyet,
            String phone,
            String hakkinda,
            String website,
            String current_password,
            String parola,
            Boolean isChangePassword
            ){

        Map<String, String> postParams = new HashMap<>();
        postParams.put("id",id);
        postParams.put("ad_soyad",ad_soyad);
        postParams.put("cinsiyet",cinsiyet);
        // String.valueOf turns a null phone into the text "null" rather than a null value.
        postParams.put("telefon",String.valueOf(phone));
        postParams.put("hakkinda",hakkinda);
        postParams.put("web_url",website);
        if (isChangePassword){
            postParams.put("current_password",current_password);
            postParams.put("parola",parola);
        }
        RequestManager.getInstance().MakeRequest("user/update",ReqType.POST,null,postParams,this,"updateCallback",null);
    }

    /**
     * Requests one page of the block list with the given query parameters. GetBlockUsersCallback
     * calls it again for each following page.
     */
    public void GetBlockUsers(HashMap<String,String> getParams)
    {
        RequestManager.getInstance().MakeRequest("user/block-list", ReqType.GET, getParams,null,this, "GetBlockUsersCallback",null);
    }

     /**
      * Parses one page, appends it to blockUsers and, while meta.next_page is non-empty, requests
      * the next page with parameters taken from that URL. Rows are built only after the last page,
      * so the list appears once and complete. A parse error is only logged. The empty-list text
      * appears only when the response is not a success, so an empty successful list shows neither
      * rows nor that text.
      */
     public void GetBlockUsersCallback(String result)
    {

        Log.i(tag,result);
        if (Globals.responseSuccessSituation(result)) {
           try {
                   JSONObject resultObject = new JSONObject(result);
                   JSONObject jsonResponse = resultObject.getJSONObject("response");
                   JSONObject meta = jsonResponse.getJSONObject("meta");
                   String nextPage = meta.getString("next_page");
                   if (nextPage.equals("")) nextPage = null;

                   JSONArray objects = jsonResponse.getJSONArray("objects");

                   List<BlockUsersClass> users = new ArrayList<BlockUsersClass>();

                   for (int i = 0; i < objects.length(); i++) {
                       JSONObject userJson = objects.getJSONObject(i);
                       BlockUsersClass u = new BlockUsersClass(  userJson.getString("id"),
                               userJson.getString("tip"),
                               userJson.getString("username"),
                               userJson.getString("foto").replace("__W__x__H__",Globals.ScreenWidth/5+"x"+Globals.ScreenWidth/5));
                       users.add(u);
                   }

                   if (blockUsers==null)
                   {
                       blockUsers = new ArrayList<>(users);
                   }else{
                       blockUsers.addAll(users);
                   }
                   if (nextPage!=null)
                   {
                       GetBlockUsers(Globals.ParseNextURLData(nextPage));
                   }
                   else {
                       LinearLayout mLinerLayout = (LinearLayout) findViewById(R.id.blockUserLinerLayout);

                       // Clearing old rows first keeps each row's index equal to its user's index
                       // in blockUsers.
                       mLinerLayout.removeAllViews();
                       for (int i=0;i<blockUsers.size();i++)
                       {

                           View blockUserCell    = getLayoutInflater().inflate(R.layout.blockusercell,null);
                           TextView namesurname =(TextView) blockUserCell.findViewById(R.id.blockuserNameTextView);
                           namesurname.setTypeface(Globals.getfont(getBaseContext(),Globals.fontType.medium));
                           namesurname.setText(blockUsers.get(i).namesurname);
                           ImageView userImage = (ImageView) blockUserCell.findViewById(R.id.blockuser_pic);
                           blockUsers.get(i).getImage(getBaseContext(),userImage);
                           TextView btnUnBlock =(TextView) blockUserCell.findViewById(R.id.unBlockBtn);
                           btnUnBlock.setTypeface(Globals.getfont(getBaseContext(),Globals.fontType.medium));
                           // The user id rides on the button's tag, so the listener reads it back
                           // from the clicked view instead of from the loop.
                           btnUnBlock.setTag(blockUsers.get(i).id+"");
                           btnUnBlock.setOnClickListener(new View.OnClickListener() {
                               @Override
                               public void onClick(View view) {
                                  unBlockUsers(view.getTag().toString());
                               }
                           });
                           mLinerLayout.addView(blockUserCell);
                       }
                   }

           }catch (Exception ex)
           {
               Log.e(tag,"Json parsing error: " + ex.getMessage());

           }
        }else{
            blockUserEmptyTv.setVisibility(View.VISIBLE);
        }

    }

    /**
     * On success, finds the user chosen in unBlockUsers and removes it from UserBlockManager, from
     * blockUsers and from the layout. The layout row is removed at the same index, which is
     * correct only while the rows and the list stay in the same order.
     */
    public void GetUnBlockCallback(String result)
    {
        if (Globals.responseSuccessSituation(result)) {

            for (int i=0;i<blockUsers.size();i++)
            {
                if (blockUsers.get(i).id.equals(selectUserID))
                {
                    UserBlockManager.getInstance().removeBlockedUser(selectUserID);
                    blockUsers.remove(i);
                    LinearLayout mLinerLayout = (LinearLayout) findViewById(R.id.blockUserLinerLayout);
                    mLinerLayout.removeViewAt(i);
                }
            }
        }
    }

    /**
     * Reads the success flag and the server's message, and shows that message in both cases. On
     * success the dialog cannot be cancelled, so leaving it means pressing the button, which runs
     * exit(). A reply that cannot be parsed is ignored with no message.
     */
    public void GetdeleteCallback(String result)
    {
        try {
            JSONObject json = new JSONObject(result);
            int success = json.getInt("success");
            String response = json.getString("response");
            if (success==1)
            {

                // The event goes out before exit() replaces selfUser, because it needs the user
                // id.
                Globals.sendEvent("Settings","Remove Account","MemberId",Integer.parseInt(Globals.selfUser.userID));
                new AlertDialog.Builder(this)
                        .setTitle("Bilgi")
                        .setMessage(response)
                        .setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                exit();

                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
            }
            else
            {
                new AlertDialog.Builder(this)
                        .setTitle("Bilgi")
                        .setMessage(response)
                        .setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {


                            }
                        })
                        .create()
                        .show();
            }
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Hides the keyboard if a view has focus. On the main menu it leaves the activity; otherwise
     * it returns from the sub-view to the menu. It shows the profile and password buttons again,
     * because profileEditView and changePasswordView hide their own.
     */
    public void back() {

        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        if (currentPage=="mainSetting") {
            onBackPressed();
        }else{
            hideViews();
            mainLayout.setVisibility(View.VISIBLE);
            profileEditBtn.setVisibility(View.VISIBLE);
            changePasswordBtn.setVisibility(View.VISIBLE);


            currentPage="mainSetting";
        }
    }

    /**
     * Shows the password form with the save button, so save() will route to changePassword().
     */
    public void changePasswordView() {
        currentPage ="changePassword";
        Globals.sendEvent("Settings","Password Change","MemberId",Integer.parseInt(Globals.selfUser.userID));
        hideViews();
        passwordLayout.setVisibility(View.VISIBLE);
        saveBtn.setVisibility(View.VISIBLE);
        changePasswordBtn.setVisibility(View.INVISIBLE);

    }

    /**
     * Hides every sub-view, the empty-list text and the save button; the menu buttons are left as
     * they are. Each view method calls this first and then shows only its own parts.
     */
    public void hideViews() {
        mainLayout.setVisibility(View.INVISIBLE);
        profileLayout.setVisibility(View.INVISIBLE);
        passwordLayout.setVisibility(View.INVISIBLE);
        blockUserEmptyTv.setVisibility(View.INVISIBLE);
        questionView.setVisibility(View.INVISIBLE);
        blockUserView.setVisibility(View.INVISIBLE);
        saveBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * Binds the views, gives them the medium font, fills the profile form and wires each button.
     */
    @Override
    protected void onCreate(Bundle savedInstaceState) {
        super.onCreate(savedInstaceState);
        setContentView(R.layout.activity_setting);
        // rootView is a second, separate inflation of the layout. Every view found below comes
        // from the content view set just above, not from this copy.
        rootView= getLayoutInflater().inflate(R.layout.activity_setting, null);
        blockUserView = (ConstraintLayout) findViewById(R.id.blockUserView);
        questionView  = (RelativeLayout) findViewById(R.id.questionReletiveLayout);
        questionWebView = (WebView) findViewById(R.id.questionWebView);
        blockUserEmptyTv  = (TextView) findViewById(R.id.blockUserEmptyTextView);
        name = (EditText) findViewById(R.id.nameEditText);
        surname = (EditText) findViewById(R.id.surnameEditText);
        email = (EditText) findViewById(R.id.emailEditText);
        cellphone = (EditText) findViewById(R.id.cellphoneEditText);
        info = (EditText) findViewById(R.id.infoEditText);
        website = (EditText) findViewById(R.id.webSiteEditText);
        currentPassword = (EditText) findViewById(R.id.currentPasswordEditText);
        newpassword = (EditText) findViewById(R.id.passwordEditText1);
        newpasswordAgain = (EditText) findViewById(R.id.passwordEditText2);
        questionBtn = (Button) findViewById(R.id.questionBtn);
        blockUserBtn = (Button) findViewById(R.id.blockUserBtn);
        notificationBtn =(Button) findViewById(R.id.notificationBtn);
        deleteAccont =(Button) findViewById(R.id.deleteAccountBtn);
        headertextView= (TextView) findViewById(R.id.headertextView);
        headertextView.setTypeface(Globals.getfont(getBaseContext(),Globals.fontType.medium));
        blockUserEmptyTv.setTypeface(Globals.getfont(getBaseContext(),Globals.fontType.medium));

        // getData touches only the edit texts already found above, so it can run before the
        // layouts below are looked up.
        getData();
        blockUserHorizontalScrollView = (ScrollView) findViewById(R.id.blockUserHorizontalScrollView);
        mainLayout = (LinearLayout) findViewById(R.id.settinglayout);
        profileLayout = (LinearLayout) findViewById(R.id.profileLayout);
        passwordLayout = (LinearLayout) findViewById(R.id.passwordLayout);
        backBtn = (ImageButton) findViewById(R.id.back_Btn);
        saveBtn = (TextView) findViewById(R.id.saveBtn);
        profileEditBtn = (Button) findViewById(R.id.profileEditBtn);
        changePasswordBtn = (Button) findViewById(R.id.passwordEditBtn);
        exitBtn = (Button) findViewById(R.id.exitBtn);
        profileEditBtn.setTypeface(Globals.getfont(getBaseContext(),Globals.fontType.medium));
        changePasswordBtn.setTypeface(Globals.getfont(getBaseContext(),Globals.fontType.medium));
        blockUserBtn.setTypeface(Globals.getfont(getBaseContext(),Globals.fontType.medium));
        questionBtn.setTypeface(Globals.getfont(getBaseContext(),Globals.fontType.medium));
        exitBtn.setTypeface(Globals.getfont(getBaseContext(),Globals.fontType.medium));
        notificationBtn.setTypeface(Globals.getfont(getBaseContext(),Globals.fontType.medium));
        deleteAccont.setTypeface(Globals.getfont(getBaseContext(),Globals.fontType.medium));
        name.setTypeface(Globals.getfont(getBaseContext(),Globals.fontType.medium));
        surname.setTypeface(Globals.getfont(getBaseContext(),Globals.fontType.medium));
        email.setTypeface(Globals.getfont(getBaseContext(),Globals.fontType.medium));
        cellphone.setTypeface(Globals.getfont(getBaseContext(),Globals.fontType.medium));
        info.setTypeface(Globals.getfont(getBaseContext(),Globals.fontType.medium));
        website.setTypeface(Globals.getfont(getBaseContext(),Globals.fontType.medium));
        currentPassword.setTypeface(Globals.getfont(getBaseContext(),Globals.fontType.medium));
        newpassword.setTypeface(Globals.getfont(getBaseContext(),Globals.fontType.medium));
        newpasswordAgain.setTypeface(Globals.getfont(getBaseContext(),Globals.fontType.medium));
        TextView setName = (TextView) findViewById(R.id.settingNametextView);
        setName.setTypeface(Globals.getfont(getBaseContext(),Globals.fontType.medium));
        TextView setNameSurname = (TextView) findViewById(R.id.settingSurnametextView) ;
        setNameSurname.setTypeface(Globals.getfont(getBaseContext(),Globals.fontType.medium));
        TextView setNameEmail  = (TextView) findViewById(R.id.settingEmailtextView);
        setNameEmail.setTypeface(Globals.getfont(getBaseContext(),Globals.fontType.medium));
        TextView setNamecell  = (TextView) findViewById(R.id.settingCellphonetextView);
        setNamecell.setTypeface(Globals.getfont(getBaseContext(),Globals.fontType.medium));
        TextView setNamecinfotext  = (TextView) findViewById(R.id.settingInfotextView);
        setNamecinfotext.setTypeface(Globals.getfont(getBaseContext(),Globals.fontType.medium));
        TextView setNameweb  = (TextView) findViewById(R.id.settingtextViewWeb);
        setNameweb.setTypeface(Globals.getfont(getBaseContext(),Globals.fontType.medium));
        TextView setNamecurrentPassword  = (TextView) findViewById(R.id.settingCurrentPasswordtextView);
        setNamecurrentPassword.setTypeface(Globals.getfont(getBaseContext(),Globals.fontType.medium));
        TextView setPasswordText1  = (TextView) findViewById(R.id.passwordTextView1);
        setPasswordText1.setTypeface(Globals.getfont(getBaseContext(),Globals.fontType.medium));
        TextView setPasswordText2  = (TextView) findViewById(R.id.passwordTextView2);
        setPasswordText2.setTypeface(Globals.getfont(getBaseContext(),Globals.fontType.medium));
        TextView setblockUser = (TextView) findViewById(R.id.blocUser_textView);
        setblockUser.setTypeface(Globals.getfont(getBaseContext(),Globals.fontType.medium));
        profileEditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viev) {
                profileEditView();
            }
        });

        changePasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viev) {
                changePasswordView();
            }
        });

        blockUserBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viev) {
                blockUsers();
            }
        });
        notificationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startNotificationSettingsIntent();
            }
        });
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viev) {
                exit();
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viev) {
                save();
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viev) {
                back();
            }
        });
        questionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viev) {
                questionView();
            }
        });
        deleteAccont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteAccont();
            }
        });
    }

    /**
     * Shows the profile form with the save button, so save() will route to profileEdit().
     */
    public void profileEditView() {
        currentPage ="profileEdit";
        Globals.sendEvent("Settings","Profile Edit","MemberId",Integer.parseInt(Globals.selfUser.userID));
        hideViews();
        profileLayout.setVisibility(View.VISIBLE);
        saveBtn.setVisibility(View.VISIBLE);
        profileEditBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * Loads the FAQ page from PopupMessage.sssUrl in the embedded web view. The second client
     * replaces the first and answers any HTTP authentication request with fixed credentials.
     */
    public void questionView() {
        currentPage ="questions";
        Globals.sendEvent("Settings","FQA","MemberId",Integer.parseInt(Globals.selfUser.userID));
        questionWebView.setWebViewClient(new WebViewClient());
        questionWebView.setWebViewClient(new WebViewClient() {
         @Override
         public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
             handler.proceed("HTTP_AUTH_USER", "HTTP_AUTH_PASSWORD");
         }
        });

        questionWebView.loadUrl(PopupMessage.sssUrl);
        hideViews();

        questionView.setVisibility(View.VISIBLE);
    }

    /**
     * Routes a save by currentPage, and does nothing in other sub-views. The save button is
     * visible only in the two sub-views handled here.
     */
    public void save() {
        switch (currentPage){

            case ("profileEdit"):
                profileEdit();
                break;

            case ("changePassword"):
                changePassword();
                break;
        }
    }

    /**
     * Stores the id before sending so GetUnBlockCallback can match the reply to a user. A second
     * tap before the reply arrives overwrites it.
     */
    public void unBlockUsers(String id)
    {
        selectUserID =id;

        HashMap<String,String> params = new HashMap<>();
        params.put("user_id",id);
        RequestManager.getInstance().MakeRequest("user/unblock",ReqType.POST,null,params,this,"GetUnBlockCallback",null);

    }
    /**
     * On success, shows a confirmation and copies name, email, about, website and token from the
     * reply into Globals.selfUser. It then notifies profile observers and returns to the menu.
     * back() runs even when parsing the reply fails. On failure the raw result is shown.
     */
    public void updateCallback(String result){
        Log.i(tag,result);
        if (Globals.responseSuccessSituation(result        )){
                Globals.singleDialogBox("User update işleminiz başarılı","Tamam",this);
            try {
                JSONObject json = new JSONObject(result);
                json = json.getJSONObject("response");

                Globals.selfUser.namesurname = json.getString("ad_soyad");
                Globals.selfUser.email = json.getString("email");
                Globals.selfUser.about = json.getString("hakkinda");
                Globals.selfUser.webSiteURL = json.getString("web_url");
                // The answer carries no phone, so a saved profile keeps the phone it sent.
                if (currentPage.equals("profileEdit"))
                    Globals.selfUser.phone = cellphone.getText().toString();
                Globals.selfUser.token = json.getString("token");

                ProfileInfoChangeObserver.getInstance().invokeProfileInfoChange(
                        Globals.selfUser.namesurname,
                        Globals.selfUser.email,
                        Globals.selfUser.about,
                        Globals.selfUser.webSiteURL);

            }catch (Exception e){

            }
            back();

        }else{
            Globals.singleDialogBox(result,"Tamam",this);
        }
    }
}
