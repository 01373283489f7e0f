/*
 * Lets the user set a new password and then signs them in with it, all from one button click. The
 * click compares the two password fields, then sends the new password and the mobile number held
 * by FragmentMobileEnter to DataHelper.setNewPass. A status of 1 in that answer starts a second
 * request, DataHelper.generalInfo, with the same mobile and password. That answer's userProfile is
 * turned into a User, saved and flagged as logged in, and the host activity is replaced by Splash.
 * The waiting dialog is shown when the first request starts and hidden when the second answer
 * arrives or the first status is not 1.
 */
package ir.calvitix.pezikato.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import ir.calvitix.myutils.utils.Response;
import ir.calvitix.myutils.utils.Statics;
import ir.calvitix.myutils.utils.WaitingDialog;
import ir.calvitix.myutils.view.MyEditText;
import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.activities.Splash;
import ir.calvitix.pezikato.models.User;
import ir.calvitix.pezikato.utils.DataHelper;

import org.json.JSONException;

public class FragmentSetNewPassword extends Fragment {
    /**
     * Both fields are read only through getTextLatin(). That value is what gets compared, sent to
     * both requests and stored in the User.
     */
    MyEditText editTextPassword, editTextPasswordRepeat;
    Button buttonAcceptPassword;
    /**
     * Built in onCreateView with the fragment's context and shared by both nested callbacks, so
     * one dialog spans the whole two-request chain.
     */
    WaitingDialog waiting;

    public FragmentSetNewPassword() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_new_pass, container, false);
        waiting = new WaitingDialog().build(getContext(), "لطفا منتظر بمانید...");

        editTextPassword = view.findViewById(R.id.editTextPassword);
        editTextPasswordRepeat = view.findViewById(R.id.editTextPasswordRepeat);
        buttonAcceptPassword = view.findViewById(R.id.buttonAcceptPassword);
        buttonAcceptPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only exact equality is checked. Two empty fields count as matching and pass on
                // to the request.
                if (!editTextPassword.getTextLatin().toString().equals(editTextPasswordRepeat.getTextLatin().toString())) {
                    Toast.makeText(getContext(), "رمز عبور های وارد شده یکسان نمی باشند", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The mobile number comes from FragmentMobileEnter's static getter at click time;
                // this fragment keeps no copy of its own.
                DataHelper.setNewPass(getContext(), FragmentMobileEnter.getMobileEntered(), editTextPassword.getTextLatin().toString(), new DataHelper.onDataGot() {
                    @Override
                    public void onPreDataGet() {
                        waiting.show();
                    }

                    @Override
                    public void onDataGet(Response res) {
                        // An answer that comes after the user left the screen is dropped.
                        if (getActivity() == null)
                            return;
                        try {
                            // Only a status of exactly 1 continues. Any other value, 0 included,
                            // hides the dialog and shows a generic retry toast.
                            if (res.getData().getInt("status") == 1) {
                                // Repeats the mobile number and the new password. Its answer
                                // supplies the profile used to build the User, so the first
                                // answer's body is not read beyond its status.
                                DataHelper.generalInfo(getContext(), FragmentMobileEnter.getMobileEntered(), editTextPassword.getTextLatin().toString(), new DataHelper.onDataGot() {
                                    // Left empty because the dialog is already showing from the
                                    // first request.
                                    @Override
                                    public void onPreDataGet() {
                                    }

                                    @Override
                                    public void onDataGet(Response response) {
                                        // Hidden before the status check so that both outcomes
                                        // close the dialog. An answer that comes after the user
                                        // left the screen is dropped.
                                        waiting.hide();
                                        if (getActivity() == null)
                                            return;
                                        try {
                                            // Here status 0 means failure and any other value
                                            // counts as success, the opposite way round from the
                                            // check on the first answer. On failure the server's
                                            // own msg text is shown.
                                            if (response.getData().getInt("status") == 0) {
                                                Toast.makeText(getContext(), response.getData().getString("msg"), Toast.LENGTH_LONG).show();
                                            } else {
                                                // Every profile field is read from data.userProfile,
                                                // but the password comes from the local field, not
                                                // from the answer. A missing key throws
                                                // JSONException before the User exists, so nothing
                                                // is saved and no navigation happens.
                                                User user = new User(
                                                        response.getData().getJSONObject("data").getJSONObject("userProfile").getInt("id"),
                                                        response.getData().getJSONObject("data").getJSONObject("userProfile").getString("img_url"),
                                                        response.getData().getJSONObject("data").getJSONObject("userProfile").getString("f_name"),
                                                        response.getData().getJSONObject("data").getJSONObject("userProfile").getString("l_name"),
                                                        response.getData().getJSONObject("data").getJSONObject("userProfile").getString("mobile"),
                                                        editTextPassword.getTextLatin().toString(),
                                                        response.getData().getJSONObject("data").getJSONObject("userProfile").getString("email"),
                                                        response.getData().getJSONObject("data").getJSONObject("userProfile").getString("gender"),
                                                        response.getData().getJSONObject("data").getJSONObject("userProfile").getString("birthday")
                                                );
                                                // Saving and the logged-in flag come before Splash
                                                // is started, so the stored user already exists when
                                                // the next activity is created.
                                                user.saveUserData(getContext());
                                                User.setLogedIn(getContext());
                                                // Starting Splash and then finishing the host
                                                // activity removes this screen from the back stack.
                                                startActivity(new Intent(getContext(), Splash.class));
                                                // Called right after startActivity so the fade
                                                // animations apply to that transition.
                                                getActivity().overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out);
                                                getActivity().finish();
                                                Statics.showToast(getContext(), response.getData().getString("msg"), Toast.LENGTH_SHORT);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                waiting.hide();
                                Toast.makeText(getContext(), "مشکلی پیش آمده است.لطفا دوباره تلاش نمایید", Toast.LENGTH_LONG).show();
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
