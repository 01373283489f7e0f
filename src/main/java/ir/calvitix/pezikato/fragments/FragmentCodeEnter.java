/*
 * Runs the verification-code step of a registration pager. Each edit of the code field is passed
 * through Statics.getPersianNumber, and the code is submitted at four characters, on the
 * keyboard's done action, or from the accept button. A 180-second countdown keeps the resend
 * button inactive; once it is active, that button returns the pager to page 0. The code is sent
 * with the mobile number from FragmentMobileEnter. On success, FragmentMobileEnter's mobileExisted
 * and setPassword flags pick the next page.
 */
package ir.calvitix.pezikato.fragments;

import android.os.Bundle;
import android.os.CountDownTimer;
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

import ir.calvitix.myutils.utils.Response;
import ir.calvitix.myutils.utils.Statics;
import ir.calvitix.myutils.utils.WaitingDialog;
import ir.calvitix.myutils.view.MyEditText;
import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.activities.RootRegisterActivity;
import ir.calvitix.pezikato.utils.DataHelper;

import org.json.JSONException;

public class FragmentCodeEnter extends Fragment {

    Button buttonSendAgainCode, buttonAcceptCode;
    MyEditText editTextCode;

    WaitingDialog waiting;

    /**
     * Static, so all instances share it, and it holds the timer made by the most recently created
     * view.
     */
    public static CountDownTimer countDown ;
    String time;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Kept in a field so afterTextChanged can unregister and register this same watcher around its
     * own edit.
     */
    private TextWatcher codeTw;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_code_enter, container, false);

        time = Statics.getPersianNumber("60");

        editTextCode = (MyEditText) view.findViewById(R.id.editTextCode);

        buttonSendAgainCode = (Button) view.findViewById(R.id.buttonSendAgainCode);
        buttonAcceptCode = (Button) view.findViewById(R.id.buttonAcceptCode);

        waiting = new WaitingDialog().build(getContext(), "لطفا منتظر بمانید...");

        // The keyboard's done action goes through the accept button's handler, so both paths run
        // the same checks.
        editTextCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    buttonAcceptCode.callOnClick();
                    return true; // consume.
                }
                return false; // pass on to other listeners.
            }
        });

        // Runs for 180000 ms and ticks every 1000 ms. Each tick shows the whole seconds left,
        // truncated: 179500 ms shows 179.
        countDown = new CountDownTimer(180 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                buttonSendAgainCode.setBackgroundResource(R.drawable.btn_blue_disable);
                buttonSendAgainCode.setText("ارسال مجدد کد تا " + millisUntilFinished / 1000 + " ثانیه دیگر");
                // While ticking the button is marked not clickable; the click listener below reads
                // this flag, so the countdown alone decides when resending is allowed.
                buttonSendAgainCode.setClickable(false);
            }

            @Override
            public void onFinish() {
                buttonSendAgainCode.setText("ارسال مجدد کد !");
                buttonSendAgainCode.setBackgroundResource(R.drawable.btn_orange_enable);
                buttonSendAgainCode.setClickable(true);
            }
        };

        countDown.start();

        buttonSendAgainCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only moves back to page 0, the mobile entry step, where the code can be
                // requested again.
                if (buttonSendAgainCode.isClickable()) {
                    ((RootRegisterActivity) getActivity()).getViewPager().setCurrentItem(0);
                }
            }
        });

        codeTw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // remove listener
                editTextCode.removeTextChangedListener(codeTw);
                // The watcher was removed just above, so this setText does not call
                // afterTextChanged again and loop.
                if (editTextCode.getText() != null) {
                    editTextCode.setText(Statics.getPersianNumber(editTextCode.getText().toString()));

                    // Reaching exactly four characters submits the code without a button press.
                    if (editTextCode.length() == 4) {
                        buttonAcceptCode.callOnClick();
                    }
                }

                editTextCode.setSelection(s.length());

                // restart listener
                editTextCode.addTextChangedListener(codeTw);
            }
        };

        editTextCode.addTextChangedListener(codeTw);

        buttonAcceptCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field gets a toast and no request. Otherwise the code is converted with
                // Statics.getLatinNumber before sending.
                if (editTextCode.getTextLatin().toString().length() != 0) {
                    DataHelper.codeEnter(getContext(), FragmentMobileEnter.getMobileEntered(), Statics.getLatinNumber(editTextCode.getTextLatin().toString()), new DataHelper.onDataGot() {
                        @Override
                        public void onDataGet(Response response) {
                            // Hidden first, so the dialog closes on every path, including a JSON
                            // error. An answer that comes after the user left the screen is
                            // dropped.
                            waiting.hide();
                            if (getActivity() == null)
                                return;

                            try {
                                // On status 1 there are three cases. A known mobile with
                                // setPassword goes to page 2. A known mobile without it goes to
                                // page 3. A new mobile goes to page 2.
                                if (response.getData().getInt("status") == 1) {

                                    if (FragmentMobileEnter.mobileExisted) {
                                        if (FragmentMobileEnter.setPassword) {
                                            ((RootRegisterActivity) getActivity()).getViewPager().setCurrentItem(2);
                                        } else {
                                            ((RootRegisterActivity) getActivity()).getViewPager().setCurrentItem(3);
                                        }
                                    } else {
                                        ((RootRegisterActivity) getActivity()).getViewPager().setCurrentItem(2);
                                    }

                                } else {
                                    // Any other status shows the server's msg text.
                                    Toast.makeText(getContext(), response.getData().getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onPreDataGet() {
                            // Called before the request, so the dialog is visible until onDataGet
                            // hides it.
                            waiting.show();
                        }
                    });
                } else {
                    Toast.makeText(getContext(), "کد تأیید ارسال شده را وارد نمایید", Toast.LENGTH_SHORT).show();
                }

            }
        });
        return view;
    }
}
