/*
 * Handles the password step of sign-in and the forgotten-password path. The accept button sends
 * the mobile held by FragmentMobileEnter, with the typed password, to DataHelper.generalInfo; on
 * success it saves a User, stores a logged-in flag and restarts at Splash. The forget link opens a
 * mobile-number dialog that calls DataHelper.forgetPassword, then a code dialog that calls
 * DataHelper.codeEnter. A correct code stores the mobile through
 * FragmentMobileEnter.setMobileEntered and moves RootRegisterActivity's pager to page 2. All three
 * requests share one WaitingDialog, shown in onPreDataGet and hidden first thing in onDataGet.
 */
package ir.calvitix.pezikato.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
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

import ir.calvitix.myutils.utils.DbHandler;
import ir.calvitix.myutils.utils.Response;
import ir.calvitix.myutils.utils.Statics;
import ir.calvitix.myutils.utils.WaitingDialog;
import ir.calvitix.myutils.view.MyEditText;
import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.activities.RootRegisterActivity;
import ir.calvitix.pezikato.activities.Splash;
import ir.calvitix.pezikato.models.User;
import ir.calvitix.pezikato.utils.DataHelper;

import org.json.JSONException;

public class FragmentEnterPassword extends Fragment {
    MyEditText editTextYourPassword;
    Button buttonAcceptMyPass;
    TextView textViewForgetPw;
    WaitingDialog waiting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enter_password, container, false);
        editTextYourPassword = view.findViewById(R.id.editTextYourPassword);
        buttonAcceptMyPass = view.findViewById(R.id.buttonAcceptMyPass);
        textViewForgetPw = view.findViewById(R.id.textViewForgetPw);
        // Built once per view and reused by every request on this screen, so overlapping requests
        // show and hide the same dialog.
        waiting = new WaitingDialog().build(getContext(), "لطفا منتظر بمانید...");
        editTextYourPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action runs the same path as tapping the accept button;
                // other actions return false and get the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    buttonAcceptMyPass.callOnClick();
                    return true;
                }
                return false;
            }
        });
        /**
         * forget pw dialog
         */
        textViewForgetPw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new mobile dialog, so nothing typed in an earlier one carries
                // over.
                final Dialog mobileDial = Statics.getCleanDialog(getContext(), R.layout.dialog_forget_enter_mobile);
                final MyEditText mobile = mobileDial.findViewById(R.id.mobile);
                mobileDial.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String mob = mobile.getTextLatin().toString();
                        // An empty number only shows a toast and keeps the dialog open; no request
                        // is sent.
                        if (mob.length() == 0) {
                            Toast.makeText(getContext(), "لطفا شماره موبایل خود را وارد نمایید", Toast.LENGTH_LONG).show();
                        } else {
                            DataHelper.forgetPassword(getContext(), Statics.getLatinNumber(mob), new DataHelper.onDataGot() {
                                // Held in the callback so the code field's listener can remove and
                                // re-add itself by reference.
                                TextWatcher watcher;

                                @Override
                                public void onPreDataGet() {
                                    waiting.show();
                                }

                                @Override
                                public void onDataGet(Response response) {
                                    waiting.hide();
                                    // An answer that comes after the user left the screen is dropped.
                                    if (getActivity() == null)
                                        return;
                                    try {
                                        // Status 1 closes the mobile dialog and opens the code
                                        // dialog; any other status, or no data, shows the
                                        // connection-error toast and leaves the mobile dialog
                                        // open.
                                        if (response.getData() != null && response.getData().getInt("status") == 1) {
                                            mobileDial.hide();
                                            final Dialog dialogEnterCode = Statics.getCleanDialog(getContext(), R.layout.dialog_forget_enter_code);
                                            final MyEditText code = dialogEnterCode.findViewById(R.id.code);
                                            code.addTextChangedListener(watcher = new TextWatcher() {
                                                @Override
                                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                                }

                                                @Override
                                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                }

                                                @Override
                                                public void afterTextChanged(Editable s) {
                                                    // The listener is removed while the text is
                                                    // rewritten, since setText would otherwise call
                                                    // afterTextChanged again and loop forever; it is
                                                    // added back at the end.
                                                    code.removeTextChangedListener(watcher);
                                                    if (code.getText() != null) {
                                                        // The whole text is rewritten through
                                                        // Statics.getPersianNumber on every change.
                                                        code.setText(Statics.getPersianNumber(code.getText().toString()));
                                                        // Reaching four characters clicks the dialog's OK
                                                        // button, so the code is sent without a tap; that
                                                        // handler reads it back through getTextLatin.
                                                        if (code.length() == 4) {
                                                            dialogEnterCode.findViewById(R.id.okBtn).callOnClick();
                                                        }
                                                    }
                                                    // After setText the caret is moved to the end of the
                                                    // new text so further typing is appended.
                                                    code.setSelection(s.length());
                                                    code.addTextChangedListener(watcher);
                                                }
                                            });
                                            dialogEnterCode.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                    final String codeString = code.getTextLatin().toString();
                                                    // An empty code only shows a toast, and no request
                                                    // is sent.
                                                    if (codeString.length() == 0)
                                                        Toast.makeText(getContext(), "لطفا شماره موبایل خود را وارد نمایید", Toast.LENGTH_LONG).show();
                                                    else
                                                        DataHelper.codeEnter(getContext(), mob, codeString, new DataHelper.onDataGot() {
                                                            @Override
                                                            public void onPreDataGet() {
                                                                waiting.show();
                                                            }

                                                            @Override
                                                            public void onDataGet(Response response) {
                                                                waiting.hide();
                                                                if (getActivity() == null)
                                                                    return;
                                                                if (response.getData() != null) {
                                                                    try {
                                                                        if (response.getData().getInt("status") == 1) {
                                                                            dialogEnterCode.hide();
                                                                            Toast.makeText(getContext(), "رمز عبور جدید خود را وارد نمایید", Toast.LENGTH_LONG).show();
                                                                            // Passed to FragmentMobileEnter.setMobileEntered,
                                                                            // whose counterpart getMobileEntered supplies the
                                                                            // mobile that the accept button below sends.
                                                                            FragmentMobileEnter.setMobileEntered(mob);
                                                                            ((RootRegisterActivity) getActivity()).getViewPager().setCurrentItem(2);
                                                                        } else {
                                                                            // Only FLAG "0" gives the wrong-code toast; other
                                                                            // flags leave the code dialog open with no message.
                                                                            if (response.getData().getString("FLAG").equals("0")) {
                                                                                Toast.makeText(getContext(), "کد تایید وارد شده  صحیح نمی باشد", Toast.LENGTH_LONG).show();
                                                                            }
                                                                        }
                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                } else
                                                                    Toast.makeText(getContext(), "مشکل در برقراری ارتباط. دوباره تلاش نمایید", Toast.LENGTH_LONG).show();
                                                            }
                                                        });
                                                }
                                            });
                                            dialogEnterCode.show();
                                        } else {
                                            Toast.makeText(getContext(), "مشکل در برقراری ارتباط. دوباره تلاش نمایید", Toast.LENGTH_LONG).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                });
                mobileDial.show();
            }
        });
        buttonAcceptMyPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the mobile from FragmentMobileEnter.getMobileEntered with the typed
                // password; the same typed text is what gets saved into the User on success.
                DataHelper.generalInfo(getContext(), FragmentMobileEnter.getMobileEntered(), editTextYourPassword.getTextLatin().toString(), new DataHelper.onDataGot() {
                    @Override
                    public void onPreDataGet() {
                        waiting.show();
                    }

                    @Override
                    public void onDataGet(Response response) {
                        waiting.hide();
                        // An answer that comes after the user left the screen is dropped.
                        if (getActivity() == null)
                            return;
                        try {
                            // No data shows a retry toast, status 0 shows the server's msg text,
                            // and every other status is taken as success.
                            if (response.getData() == null) {
                                Toast.makeText(getContext(), "خطا در دریافت اطلاعات. دوباره تلاش کنید.", Toast.LENGTH_LONG).show();

                            } else {
                                if (response.getData().getInt("status") == 0) {
                                    Toast.makeText(getContext(), response.getData().getString("msg"), Toast.LENGTH_LONG).show();
                                } else {
                                    // The profile fields come from data.userProfile, but the
                                    // password saved is the one typed here; a missing key throws
                                    // before the User is built, so the exception is only printed
                                    // and nothing is saved.
                                    new User(
                                            response.getData().getJSONObject("data").getJSONObject("userProfile").getInt("id"),
                                            response.getData().getJSONObject("data").getJSONObject("userProfile").getString("img_url"),
                                            response.getData().getJSONObject("data").getJSONObject("userProfile").getString("f_name"),
                                            response.getData().getJSONObject("data").getJSONObject("userProfile").getString("l_name"),
                                            response.getData().getJSONObject("data").getJSONObject("userProfile").getString("mobile"),
                                            editTextYourPassword.getTextLatin().toString(),
                                            response.getData().getJSONObject("data").getJSONObject("userProfile").getString("email"),
                                            response.getData().getJSONObject("data").getJSONObject("userProfile").getString("gender"),
                                            response.getData().getJSONObject("data").getJSONObject("userProfile").getString("birthday")
                                    ).saveUserData(getContext());
                                    // The user is saved and the logedIn flag is written before
                                    // Splash starts; the activity then finishes, so pressing back
                                    // does not return to this screen.
                                    new DbHandler(getContext()).insertAndUpdate("logedIn", "true", "");
                                    startActivity(new Intent(getContext(), Splash.class));
                                    getActivity().overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out);
                                    getActivity().finish();
                                    Statics.showToast(getContext(), "خوش آمدید !", Toast.LENGTH_SHORT);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });

        return view;
    }
}
