/*
 * Builds a contact sheet in code. refresh takes every MyINFOContact from Data and adds one
 * vertical block per contact to the bound table, each with a bold title and one subtitle-and-value
 * pair per item. Items are added grouped by type in a fixed order (address, phone, email, fax,
 * other, coordinates, link), whatever order the map holds them in. Phone, email, link and
 * coordinate values are underlined and, when tapped, start a call, an email app, a browser or a
 * maps app. Calls need a runtime permission: without it the number is kept in a field and the
 * permission is requested, so onRequestPermissionsResult can reopen the call dialog once the
 * permission is granted.
 */
package pt.beware.buscore.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pt.beware.buscore.MainActivity;
import pt.beware.buscore.R;
import pt.beware.buscore.data.Data;
import pt.beware.buscore.domain.MyINFOContact;
import pt.beware.buscore.domain.MyINFOContactItem;
import pt.beware.buscore.utils.Utils;

public class ContactsFragment extends Fragment {

    /**
     * Set in onCreateView after the rows are built; being weak, it does not keep the fragment from
     * being collected.
     */
    public static WeakReference<ContactsFragment> instance;

    /**
     * Set in onAttach and used for the call permission check.
     */
    private Context context;
    /**
     * Last number passed to showCallDialog, kept so the call dialog can be reopened after the
     * permission result.
     */
    private String phoneNumber;
    private static ContactsFragment currentInstance;

    @BindView(R.id.table)
    TableLayout table;


    /**
     * Returns the shared instance, creating it if needed; onDestroy clears it, so the next call
     * builds a fresh fragment.
     */
    public static ContactsFragment getInstance() {

        if (currentInstance == null) {
            currentInstance = new ContactsFragment();
        }

        return currentInstance;
    }

    private MainActivity activity;

    public boolean detached = false;

    /**
     * Identifies this fragment's call permission request in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_PHONE_CALL_PERMISSION = 11;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        ButterKnife.bind(this, view);

        activity = (MainActivity) getActivity();

        // Without a host activity, the inflated layout is returned with no rows and no action bar
        // title.
        if (activity == null) {
            return view;
        }

        refresh();
        instance = new WeakReference<ContactsFragment>(this);

        activity.showActionBarWithTitle(activity.getResources().getString(R.string.title_contacts),-1, R.color.white,true);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // getInstance makes a new one next time, so this one keeps no finished activity alive.
        if (currentInstance == this) currentInstance = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
    }

    /**
     * Returns without touching views while the fragment is not added. Otherwise it clears the
     * table before adding rows again, so repeated calls don't duplicate contacts; a null contact
     * list leaves the table empty.
     */
    public void refresh() {

        if(isDetached() || !isAdded()) {
            return;
        }

        List<MyINFOContact> contacts = Data.getInstance().getAllContacts();

        if(table!=null) {
            table.removeAllViews();
        }

        if (contacts != null) {
            for (int i = 0; i < contacts.size(); i++) {
                // The index is passed so that only the first block goes without top padding.
                createRow(contacts.get(i), i);
            }
        }

    }

    private void createRow(MyINFOContact contact, int row) {

        // These dimensions are already in pixels and are later applied with COMPLEX_UNIT_PX, so
        // they are not scaled a second time.
        float title_size = getResources().getDimension(R.dimen.contact_title);
        int subtitle_size = (int) getResources().getDimension(R.dimen.contact_subtitle);
        int value_size = (int) getResources().getDimension(R.dimen.contact_value);

        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        // Converts dp to pixels and truncates; at density 2.0, 30 dp becomes 60 px and 10 dp
        // becomes 20 px.
        int pad30 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, metrics);
        int pad10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);

        LinearLayout mainLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Every block after the first gets 30 dp of top padding to separate contacts.
        if (row != 0) {
            mainLayout.setPadding(0, pad30, 0, 0);
        }

        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(mainLayoutParams);

        TextView title = new TextView(getActivity());

        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(0, 0, 0, pad10);

        title.setLayoutParams(titleParams);
        title.setTypeface(null, Typeface.BOLD);
        title.setTextColor(getResources().getColor(R.color.app_first_color));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, title_size);
        title.setText(contact.getTitle());

        mainLayout.addView(title);

        // Items are keyed by type; a type with no entry returns null and its loop is skipped.
        HashMap<MyINFOContactItem.CONTACT_TYPE, ArrayList<MyINFOContactItem>> contactItems = contact.getContacts();

        ArrayList<MyINFOContactItem> addresses = contactItems.get(MyINFOContactItem.CONTACT_TYPE.ADDRESS);

        if (addresses != null) {
            for (MyINFOContactItem item : addresses) {
                addSubLayout(pad10, subtitle_size, item, mainLayout, value_size);
            }
        }

        ArrayList<MyINFOContactItem> phones = contactItems.get(MyINFOContactItem.CONTACT_TYPE.PHONE);

        if (phones != null) {
            for (MyINFOContactItem item : phones) {
                addSubLayout(pad10, subtitle_size, item, mainLayout, value_size);
            }
        }

        ArrayList<MyINFOContactItem> emails = contactItems.get(MyINFOContactItem.CONTACT_TYPE.EMAIL);

        if (emails != null) {
            for (MyINFOContactItem item : emails) {
                addSubLayout(pad10, subtitle_size, item, mainLayout, value_size);
            }
        }

        ArrayList<MyINFOContactItem> faxes = contactItems.get(MyINFOContactItem.CONTACT_TYPE.FAX);

        if (faxes != null) {
            for (MyINFOContactItem item : faxes) {
                addSubLayout(pad10, subtitle_size, item, mainLayout, value_size);
            }
        }

        ArrayList<MyINFOContactItem> others = contactItems.get(MyINFOContactItem.CONTACT_TYPE.OTHER);

        if (others != null) {
            for (MyINFOContactItem item : others) {
                addSubLayout(pad10, subtitle_size, item, mainLayout, value_size);
            }
        }

        ArrayList<MyINFOContactItem> coords = contactItems.get(MyINFOContactItem.CONTACT_TYPE.COORDINATES);

        if (coords != null) {
            for (MyINFOContactItem item : coords) {
                addSubLayout(pad10, subtitle_size, item, mainLayout, value_size);
            }
        }

        ArrayList<MyINFOContactItem> links = contactItems.get(MyINFOContactItem.CONTACT_TYPE.LINK);

        if (links != null) {
            for (MyINFOContactItem item : links) {
                addSubLayout(pad10, subtitle_size, item, mainLayout, value_size);
            }
        }

        table.addView(mainLayout);
    }

    /**
     * Places the subtitle above the value in a vertical sub-layout with a bottom margin of pad.
     * The subtitle text, link styling and tap action are set afterwards according to the item
     * type. Both text views share one LayoutParams object.
     */
    private void addSubLayout(int pad, int subtitle_size, MyINFOContactItem item, LinearLayout mainLayout, int value_size) {

        TextView subtitle_tv = new TextView(activity);
        TextView value_tv = new TextView(activity);

        LinearLayout subLayout = new LinearLayout(getActivity());

        LinearLayout.LayoutParams subLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        subLayout.setOrientation(LinearLayout.VERTICAL);
        subLayoutParams.setMargins(0, 0, 0, pad);
        subLayout.setLayoutParams(subLayoutParams);

        LinearLayout.LayoutParams valueSubParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        subtitle_tv.setLayoutParams(valueSubParams);
        subtitle_tv.setTextColor(Color.BLACK);
        subtitle_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitle_size);

        Typeface face = ResourcesCompat.getFont(activity, R.font.lato_black);
        subtitle_tv.setTypeface(face);

        subLayout.addView(subtitle_tv);

        value_tv.setLayoutParams(valueSubParams);
        value_tv.setText(item.getTitle());
        value_tv.setTextColor(Color.BLACK);
        value_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, value_size);

        subLayout.addView(value_tv);
        mainLayout.addView(subLayout);

        // Address and fax get only a subtitle. Link gets styling and a tap action but no subtitle
        // text. Other gets neither.
        switch (item.getContactType()) {
            case ADDRESS:
                subtitle_tv.setText(R.string.contacs_address_title);
                break;
            case FAX:
                subtitle_tv.setText(R.string.contacs_fax_title);
                break;
            case PHONE: {
                subtitle_tv.setText(R.string.contacs_phone_title);
                value_tv.setTextColor(getResources().getColor(R.color.contact_link_color));

                // The underlined text shown is the item's title, while each tap action below uses
                // the item's value.
                SpannableString spannableString = new SpannableString(item.getTitle());
                spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
                value_tv.setText(spannableString);

                value_tv.setOnClickListener(v -> {

                    // Passes the item's value, not its displayed title, as the number to call.
                    showCallDialog(item.getValue());
                });
            }
            break;
            case EMAIL: {
                subtitle_tv.setText(R.string.contacs_email_title);
                value_tv.setTextColor(getResources().getColor(R.color.contact_link_color));

                SpannableString spannableString = new SpannableString(item.getTitle());
                spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
                value_tv.setText(spannableString);

                value_tv.setOnClickListener(v -> {
                    // Sends the value as the single recipient in EXTRA_EMAIL. If no app can handle
                    // the intent, an error toast is shown instead of a crash.
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);

                    String type = "plain/text";
                    String[] recipients = {item.getValue()};

                    sendIntent.setType(type);
                    sendIntent.putExtra(Intent.EXTRA_EMAIL, recipients);

                    try {
                        startActivity(sendIntent);
                    } catch (ActivityNotFoundException ex) {

                        ex.printStackTrace();
                        activity.showErrorToast(getString(R.string.toast_error_opening_link));
                    }
                });
            }
            break;
            case LINK: {
                value_tv.setTextColor(getResources().getColor(R.color.contact_link_color));

                SpannableString spannableString = new SpannableString(item.getTitle());
                spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
                value_tv.setText(spannableString);
                value_tv.setOnClickListener(v -> {
                    // open the link on a browser
                    String link = item.getValue();

                    if (!link.startsWith("http://") && !link.startsWith("https://")) {
                        link = "http://" + link;
                    }

                    Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));

                    try {
                        startActivity(sendIntent);
                    } catch (ActivityNotFoundException ex) {

                        ex.printStackTrace();
                        activity.showErrorToast(getString(R.string.toast_error_opening_link));
                    }
                });
            }
            break;
            case COORDINATES: {
                subtitle_tv.setText(R.string.contacs_coordinates_title);
                value_tv.setTextColor(getResources().getColor(R.color.contact_link_color));

                SpannableString spannableString = new SpannableString(item.getTitle());
                spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
                value_tv.setText(spannableString);

                value_tv.setOnClickListener(v -> {
                    // A geo URI centred on 0,0 whose query is the item's value, letting the maps
                    // app search for that text.
                    String uriString = "geo:0,0?q=" + item.getValue();

                    PackageManager pm = getActivity().getPackageManager();
                    String versionName = "";

                    // If the maps package is not installed, the lookup throws and versionName
                    // stays empty. The version check then fails and the intent is started.
                    try {
                        versionName = pm.getPackageInfo("com.google.android.apps.maps", 0).versionName;
                    } catch (Exception e) {

                    }

                    // A maps app whose version name begins with "7." gets an update warning
                    // instead of the intent.
                    if (versionName.startsWith("7.")) {

                        activity.showAlertToast(getString(R.string.warning_update_googlemaps));

                    } else {

                        Uri gmmIntentUri = Uri.parse(uriString);
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        // Names the maps activity explicitly, so the URI opens in that app and not
                        // in another app that handles geo URIs.
                        mapIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");

                        startActivity(mapIntent);
                    }
                });
            }
            break;
            // Other items get no extra set-up: no subtitle text and no tap action.
            case OTHER:
        }
    }


    /**
     * Stores the number first, so that if permission has to be requested,
     * onRequestPermissionsResult can call back with the same number. With permission granted, a
     * yes/no dialog asks for confirmation; yes starts ACTION_CALL with a tel: URI, and no has a
     * null action.
     */
    private void showCallDialog(String phoneNumber) {
        this.phoneNumber = phoneNumber;

        if(Utils.hasCallPhonePermission(context)) {

            activity.showYesNoDialog(getResources().getString(R.string.contacs_calling_title), getResources().getString(R.string.contacs_calling_string) + " " + phoneNumber + "?", getResources().getString(R.string.contacs_calling_yes), getResources().getString(R.string.contacs_calling_no), () -> {
                Intent sendIntent = new Intent(Intent.ACTION_CALL);
                sendIntent.setData(Uri.parse("tel:" + phoneNumber));
                startActivity(sendIntent);
            }, null);
            return;

        } else if(!Utils.hasCallPhonePermission(context)) {

            // Asks for the permission and returns; the dialog is shown again from
            // onRequestPermissionsResult only if the permission is granted.
            Utils.requestCallPhonePermission(this, REQUEST_CODE_PHONE_CALL_PERMISSION);
            return;
        }

        activity.showErrorToast(getString(R.string.no_location_permission_string));
    }


    /**
     * Reacts only to this fragment's request code and the first grant result; a denial or an empty
     * result does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == REQUEST_CODE_PHONE_CALL_PERMISSION) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                showCallDialog(phoneNumber);
            }
        }
    }
}
