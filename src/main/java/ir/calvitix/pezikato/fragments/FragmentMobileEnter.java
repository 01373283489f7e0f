/*
 * Collects a mobile number on a registration pager, checks it, and sends it through
 * DataHelper.mobileEnter while a waiting dialog is shown. The reply sets two public static flags,
 * setPassword and mobileExisted. It then moves the RootRegisterActivity pager to page 3 when
 * data.isPassExsist is true, or to page 1 when it is false. The number field is held in a static
 * field, so getMobileEntered and setMobileEntered depend on onCreateView having assigned it. A
 * separate link opens the server's privacy page.
 */
package ir.calvitix.pezikato.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import ir.calvitix.myutils.utils.Response;
import ir.calvitix.myutils.utils.Statics;
import ir.calvitix.myutils.utils.WaitingDialog;
import ir.calvitix.myutils.view.MyEditText;
import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.activities.RootRegisterActivity;
import ir.calvitix.pezikato.utils.DataHelper;

import org.json.JSONException;

public class FragmentMobileEnter extends Fragment {

    private static MyEditText mobileEt;
    private TextWatcher mobileTw;
    WaitingDialog waiting;
    Button buttonAcceptNumber;

    /**
     * True when the reply's data.isPassExsist is true. Being static, it keeps its last value
     * across fragment instances.
     */
    public static boolean mobileExisted;
    /**
     * True when the reply's top-level setpassword equals 0, false for any other number. Left
     * unchanged when the key is absent.
     */
    public static boolean setPassword;

    public FragmentMobileEnter() {
    }

    /**
     * Prefixes the nine typed characters, passed through Statics.getLatinNumber, with 09. For
     * example, 912345678 becomes 09912345678.
     */
    public static String getMobileEntered() {
        return "09" + Statics.getLatinNumber(mobileEt.getTextLatin().toString());
    }

    /**
     * The forgot-password flow puts here the number its code was sent to (09 and nine digits).
     */
    public static void setMobileEntered(String mobile) {
        // Drops the first two characters, so 09912345678 shows as 912345678. This matches the
        // nine-character field that the click check and getMobileEntered expect.
        mobileEt.setText(mobile.substring(2));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mobile_enter, container, false);

        mobileEt = (MyEditText) view.findViewById(R.id.mobileEt);
        // Built once per view. The same dialog is shown in onPreDataGet and hidden when the reply
        // arrives.
        waiting = new WaitingDialog().build(getContext(), "لطفا منتظر بمانید...");
        buttonAcceptNumber = (Button) view.findViewById(R.id.buttonAcceptNumber);

        mobileEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the keyboard runs the same check and request as tapping the button.
                // Returning false for other actions leaves them to the editor's default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    buttonAcceptNumber.callOnClick();
                    return true;
                } else {
                    return false;
                }
            }
        });


        buttonAcceptNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends a request only when the field holds exactly nine characters that are
                // numeric after getLatinNumber. Otherwise it shows a short toast and sends
                // nothing.
                if (!(mobileEt.getTextLatin().toString().length() == 9
                        && Statics.isNumeric(Statics.getLatinNumber(mobileEt.getTextLatin().toString())))) {
                    Toast.makeText(getContext(), "شماره موبایل وارد شده صحیح نمی باشد", Toast.LENGTH_SHORT).show();
                } else

                    DataHelper.mobileEnter(getContext(), getMobileEntered(), new DataHelper.onDataGot() {
                        @Override
                        public void onPreDataGet() {
                            waiting.show();
                        }

                        @Override
                        public void onDataGet(Response result) {
                            // The dialog is hidden before any check, so it closes on failure and
                            // success alike. An answer that comes after the user left the screen
                            // has no page to move.
                            waiting.hide();
                            if (getActivity() == null)
                                return;
                            // A null reply, or one whose data is null, is treated as a failure and
                            // gets a long toast.
                            if (result == null || result.getData() == null) {
                                Toast.makeText(getContext(), "مشکلی پیش آمده. لطفا دوباره تلاش نمایید", Toast.LENGTH_LONG).show();
                            } else {
                                try {
                                    if (result.getData().has("setpassword")) {
                                        if (result.getData().getInt("setpassword") == 0)
                                            setPassword = true;
                                        else setPassword = false;
                                    }

                                    // If the nested data object or its isPassExsist key is
                                    // missing, a JSONException is thrown and caught below. Its
                                    // stack trace is printed, and the pager does not move and no
                                    // toast appears.
                                    if (result.getData().getJSONObject("data").getBoolean("isPassExsist")) {
                                        mobileExisted = true;
                                        ((RootRegisterActivity) getActivity()).getViewPager().setCurrentItem(3);
                                    } else if (!result.getData().getJSONObject("data").getBoolean("isPassExsist")) {
                                        mobileExisted = false;

                                            ((RootRegisterActivity) getActivity()).getViewPager().setCurrentItem(1);

                                    } else
                                        Toast.makeText(getContext(),
                                                "مشکلی پیش آمده. لطفا دوباره تلاش نمایید", Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

            }
        });

        view.findViewById(R.id.privacyTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The address is DataHelper.baseUrl plus the privacy path. ACTION_VIEW lets the
                // system choose an app that can open it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(DataHelper.baseUrl + "/users/pages/Privacy"));
                startActivity(intent);
            }
        });

        return view;
    }

}
