/*
 * Shows frequently asked questions, where tapping a question fades its answer in or out. onCreate
 * sets up the drawer and toolbar, builds the shared questionOnClick listener, then calls
 * DataHelper.getFaq; each returned entry becomes a row through addRow, which stacks an orange
 * question inside a ripple over a hidden grey answer. A delayed task separately attaches toggle
 * listeners to whatever rows the container holds after 1.5 seconds. The swipe layout is disabled
 * and only used for its refresh spinner.
 */
package ir.calvitix.pezikato.activities;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.balysv.materialripple.MaterialRippleLayout;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import ir.calvitix.myutils.utils.Response;
import ir.calvitix.myutils.utils.Statics;
import ir.calvitix.myutils.utils.WaitingDialog;
import ir.calvitix.myutils.view.MyTextView;
import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.models.User;
import ir.calvitix.pezikato.utils.DataHelper;
import ir.calvitix.pezikato.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;

public class FaqActivity extends Activity {

    Context context;

    LinearLayout container;
    /**
     * Assigned in onCreate before getFaq is called and attached by addRow to each new row; if
     * addRow ran before this is assigned, the row would get no listener.
     */
    View.OnClickListener questionOnClick;
    SwipeRefreshLayout mainSwipe;
    WaitingDialog waiting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        container = (LinearLayout) findViewById(R.id.container);
        mainSwipe = (SwipeRefreshLayout) findViewById(R.id.mainSwipe);

        context = this;
        Utils.instantiateDrawer(context);
        Utils.initializeToolbar(context, "سوالات متداول");
        Utils.showBackBtn(context);
        Utils.textViewFaq.setTextColor(Color.parseColor("#ffffff"));

        waiting = new WaitingDialog().build(context, "لطفا منتظر بمانید...");

        // Disabled so the user cannot pull to refresh; the layout is kept only for its spinner.
        mainSwipe.setEnabled(false);
        Utils.setSwipeColorScheme(mainSwipe);
        mainSwipe.setRefreshing(true);

        // After 1500 ms this walks every row then in the container and sets a toggle listener
        // directly on each question. Each child must be a LinearLayout whose child 0 is a
        // MaterialRippleLayout wrapping the question and whose child 1 is the answer, or the casts
        // throw ClassCastException.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // add click listeners to the question of each row
                int count = container.getChildCount();
                for (int i = 0; i < count; i++) {
                    // final so the anonymous listener captures this row's own answer; each loop
                    // pass captures a different view.
                    final TextView answer = (TextView) ((LinearLayout) container.getChildAt(i)).getChildAt(1);
                    TextView questionTextView = (TextView) ((MaterialRippleLayout) ((LinearLayout) container.getChildAt(i)).getChildAt(0)).getChildAt(0);
                    questionTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A GONE answer is made VISIBLE when the fade-in starts, while a
                            // VISIBLE one is hidden only when the fade-out ends, so it stays on
                            // screen for the whole 200 ms. An INVISIBLE answer matches neither
                            // branch and is left untouched.
                            if (answer.getVisibility() == View.GONE) {
                                YoYo.with(Techniques.FadeIn).duration(200)
                                        .interpolate(new DecelerateInterpolator()).pivotX(0).pivotY(0)
                                        .onStart(new YoYo.AnimatorCallback() {
                                            @Override
                                            public void call(Animator animator) {
                                                answer.setVisibility(View.VISIBLE);
                                            }
                                        })
                                        .playOn(answer);
                            } else if (answer.getVisibility() == View.VISIBLE) {
                                YoYo.with(Techniques.FadeOut).duration(200)
                                        .interpolate(new DecelerateInterpolator()).pivotX(0).pivotY(0)
                                        .onEnd(new YoYo.AnimatorCallback() {
                                            @Override
                                            public void call(Animator animator) {
                                                answer.setVisibility(View.GONE);
                                            }
                                        })
                                        .playOn(answer);
                            }
                        }
                    });
                }

            }
        }, 1500);


        container.setVisibility(View.VISIBLE);
        // Runs in the same onCreate pass that turned the spinner on, so the indicator is cleared
        // before the FAQ request even begins.
        mainSwipe.setRefreshing(false);

        // One instance serves every row built by addRow, since it finds the answer from the
        // clicked view instead of capturing it; the toggle works like the delayed task's listener.
        questionOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // v is the question inside the ripple, so its grandparent is the row; child 1 is the answer.
                final MyTextView answer = (MyTextView) ((ViewGroup) v.getParent().getParent()).getChildAt(1);
                if (answer.getVisibility() == View.GONE) {
                    YoYo.with(Techniques.FadeIn).duration(200)
                            .interpolate(new DecelerateInterpolator()).pivotX(0).pivotY(0)
                            .onStart(new YoYo.AnimatorCallback() {
                                @Override
                                public void call(Animator animator) {
                                    answer.setVisibility(View.VISIBLE);
                                }
                            })
                            .playOn(answer);
                } else if (answer.getVisibility() == View.VISIBLE) {
                    YoYo.with(Techniques.FadeOut).duration(200)
                            .interpolate(new DecelerateInterpolator()).pivotX(0).pivotY(0)
                            .onEnd(new YoYo.AnimatorCallback() {
                                @Override
                                public void call(Animator animator) {
                                    answer.setVisibility(View.GONE);
                                }
                            })
                            .playOn(answer);
                }
            }
        };

        DataHelper.getFaq(context, User.getUserData(context).getMobile(),
                User.getUserData(context).getPassword(), new DataHelper.onDataGot() {
                    @Override
                    public void onPreDataGet() {
                        waiting.show();
                    }

                    @Override
                    public void onDataGet(Response response) {
                        waiting.hide();
                        try {
                            // Expects a top-level "data" array of objects holding "questions" and
                            // "answer" strings; a malformed entry ends the loop, keeping the rows
                            // already added.
                            JSONArray jsonArray = response.getData().getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Rows are appended in array order, so the order in the response
                                // is the order on screen.
                                addRow(jsonArray.getJSONObject(i).getString("questions"),
                                        jsonArray.getJSONObject(i).getString("answer"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * Builds one question and answer row and appends it to container. The tree it creates, row
     * holding ripple holding question, then row holding answer, is the shape both click handlers
     * look up by index.
     */
    public void addRow(String question, String answer) {

        LinearLayout row = new LinearLayout(context);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Animates the row's own height change when its answer switches between GONE and VISIBLE.
        row.setLayoutTransition(new LayoutTransition());
        // A 1 dp top margin leaves a thin gap between consecutive rows.
        rowParams.topMargin = Statics.DPtoPX(context, 1);
        row.setGravity(Gravity.RIGHT);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setLayoutParams(rowParams);

        MaterialRippleLayout rippleLayout = new MaterialRippleLayout(context);
        LinearLayout.LayoutParams rippleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Semi-transparent white (alpha 0x66, about 40 percent) drawn over the question, with 7 dp
        // rounded corners.
        rippleLayout.setRippleColor(Color.parseColor("#66ffffff"));
        rippleLayout.setRippleOverlay(true);
        rippleLayout.setRippleRoundedCorners(Statics.DPtoPX(context, 7));
        rippleLayout.setLayoutParams(rippleParams);

        MyTextView questionTextView = new MyTextView(context);
        questionTextView.setText(question);
        LinearLayout.LayoutParams questionParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        questionTextView.setBackgroundResource(R.color.darkOrange);
        questionTextView.setClickable(true);
        questionTextView.setPadding(Statics.DPtoPX(context, 13),
                Statics.DPtoPX(context, 13),
                Statics.DPtoPX(context, 13),
                Statics.DPtoPX(context, 13));
        questionTextView.setTextColor(Color.parseColor("#ffffff"));
        questionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        questionTextView.setLayoutParams(questionParams);

        MyTextView answerTextView = new MyTextView(context);
        answerTextView.setText(answer);
        LinearLayout.LayoutParams answerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        answerTextView.setBackgroundColor(Color.parseColor("#e5e5e5"));
        // Clickable so taps on an open answer are consumed by the answer itself and toggle
        // nothing.
        answerTextView.setClickable(true);
        answerTextView.setPadding(Statics.DPtoPX(context, 11),
                Statics.DPtoPX(context, 11),
                Statics.DPtoPX(context, 11),
                Statics.DPtoPX(context, 11));
        answerTextView.setTextColor(Color.parseColor("#555555"));
        answerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        answerTextView.setLayoutParams(answerParams);
        // Every answer starts hidden; the first tap on its question fades it in.
        answerTextView.setVisibility(View.GONE);

        // Order matters: the question must be the ripple's child 0 and the answer must be row
        // child 1, because both click handlers find them by index.
        rippleLayout.addView(questionTextView);
        row.addView(rippleLayout);
        row.addView(answerTextView);

        // The ripple hands the listener on to its child, the question.
        rippleLayout.setOnClickListener(questionOnClick);

        // If this row is added before the 1.5 s task runs, that task also sets a listener on its
        // question, which toggles the same answer in the same way.
        container.addView(row);
    }
}
