/*
 * A sign-up screen that shows the given Puppr in a three-page pager with a dot indicator and
 * offers three ways on: skip with an anonymous account, sign up by email in another activity, or
 * log in with Facebook. The inflated child views are looked up in onFinishInflate, so that must
 * run before bind, which wires the pager and the buttons. A Facebook login result reaches
 * FacebookLoginHandler, which saves the Puppr once auth succeeds and restarts MainActivity in a
 * fresh task. The hosting activity is cast to SignUpActivity throughout.
 */
package com.zenmelin.puppr.flow.screens

import android.content.Context
import android.content.Intent
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.auth.AbstractToastErrorHandler
import app.helpers.ViewUtils
import app.state.AppState
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.activities.MainActivity
import com.zenmelin.puppr.data.Puppr
import com.zenmelin.puppr.data.content.Badge
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

class SignUpView constructor(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    lateinit var pager: ViewPager
    lateinit var indicator: ViewGroup
    lateinit var skip: View
    lateinit var facebook: View
    lateinit var email: View
    lateinit var privacy_statement: TextView

    private var puppr: Puppr? = null

    fun bind(puppr: Puppr) {
        this.puppr = puppr

        pager.adapter = SignUpPagerAdapter(
                context,
                puppr
        )

        // addOnPageChangeListener adds rather than replaces, so each call to bind registers one
        // more listener, while the click listeners below replace the earlier ones.
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // All three indicator dots are reset to rings and then the selected one is filled.
                // For example, selecting page 1 leaves children 0 and 2 as rings and makes child 1
                // a circle. The indicator needs at least three ImageView children.
                for (i in intArrayOf(0, 1, 2)) {
                    val view = indicator.getChildAt(i) as ImageView
                    view.setImageResource(R.drawable.pager_ring);
                }

                val view = indicator.getChildAt(position) as ImageView
                view.setImageResource(R.drawable.pager_circle);
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        });

        // Skip is hidden only when auth is ready and the user is already signed in anonymously. In
        // every other case it shows, including when auth isn't ready yet.
        skip.visibility = if (AppState.isAuthReady() && AppState.auth.isSignedIn() && AppState.auth.isAnonymous()) View.INVISIBLE else View.VISIBLE

        skip.setOnClickListener { onSkipClicked(puppr, this) }
        email.setOnClickListener { onEmailClicked(puppr, this) }
        facebook.setOnClickListener { onFacebookClicked(puppr, this) }

        // Without a movement method, links in the privacy text are drawn but can't be tapped.
        privacy_statement.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Runs after the XML is inflated and fills the lateinit fields. If bind runs before this, it
     * throws when it reads an unset field.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        pager = findViewById(R.id.view_pager)
        indicator = findViewById(R.id.indicator)

        skip = findViewById(R.id.skip)
        facebook = findViewById(R.id.facebook)
        email = findViewById(R.id.btn_email)

        privacy_statement = findViewById(R.id.privacy_policy)
    }

    /**
     * A new instance is registered on each Facebook click and gets the LoginResult through
     * SignUpActivity's callbackManager.
     */
    class FacebookLoginHandler(
        private val signUpView: SignUpView,
        private val puppr: Puppr,
        context: Context
    ) : AbstractToastErrorHandler(context) {
        override fun onSuccess(result: LoginResult) {
            // The progress shown here is dismissed in every branch below, whether auth or the save
            // succeeds or fails.
            val activity = ViewUtils.findAppCompatActivity(signUpView) as SignUpActivity
            activity.showProgress(R.string.creating_account);

            // An anonymous user has the Facebook account linked to the current account. Unlike the
            // sign-in branch, this intent carries no restore extra.
            if (AppState.isAuthReady() && AppState.auth.isSignedIn() && AppState.auth.isAnonymous()) {
                AppState.auth.linkFacebookAccount(
                    result.accessToken.token,
                    { auth -> AppState.savePuppr(puppr,
                        { puppr1 ->
                            run {
                                (ViewUtils.findAppCompatActivity(signUpView) as SignUpActivity).dismissProgress();
                                AppState.setCurrentPuppr(puppr1);
                                AppState.unlockUserBadges(context, setOf(Badge.HELLO_FRIEND));

                                val intent = Intent(context, MainActivity::class.java)
                                // Clearing the task leaves no sign-up screen on the back stack
                                // behind MainActivity.
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                ViewUtils.findAppCompatActivity(signUpView)?.startActivity(intent);
                            }
                        },
                        {
                            (ViewUtils.findAppCompatActivity(signUpView) as SignUpActivity).dismissProgress();
                        }
                    ) },
                    { exception ->
                        run {
                            (ViewUtils.findAppCompatActivity(signUpView) as SignUpActivity).dismissProgress();
                            exception.handleFailure(context);
                        }
                    }
                );
            } else if (AppState.isAuthReady()) {
                // The user isn't signed in anonymously, so this is a fresh Facebook sign-in. On
                // success the save and badge steps match the linking branch, and MainActivity gets
                // the restore extra.
                AppState.auth.signInWithFacebook(
                    result.accessToken.token,
                    { auth -> run {
                        AppState.savePuppr(puppr,
                            { puppr1 ->
                                run {
                                    (ViewUtils.findAppCompatActivity(signUpView) as SignUpActivity).dismissProgress();
                                    AppState.setCurrentPuppr(puppr1);
                                    AppState.unlockUserBadges(context, setOf(Badge.HELLO_FRIEND));

                                    val intent = Intent(context, MainActivity::class.java)
                                    intent.putExtra(MainActivity.getRestoreExtra(), true);
                                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    ViewUtils.findAppCompatActivity(signUpView)?.startActivity(intent);
                                }
                            },
                            {
                                (ViewUtils.findAppCompatActivity(signUpView) as SignUpActivity).dismissProgress();
                            }
                        );
                    } },
                    { exception ->
                        run {
                            (ViewUtils.findAppCompatActivity(signUpView) as SignUpActivity).dismissProgress();
                            exception.handleFailure(context);
                        }
                    }
                );
            } else {
                // Auth isn't ready: nothing runs, so the progress closes again.
                activity.dismissProgress()
            }
        }
    }

    companion object {

        /**
         * Does nothing when auth isn't ready. Otherwise MainActivity starts right away, without
         * waiting for the anonymous sign-in callback, and the Puppr is passed to it under "PUPPR".
         * The save runs later in the callback, after onAuthChanged, and ignores its own result.
         */
        private fun onSkipClicked(puppr: Puppr, signUpView: SignUpView) {
            if (AppState.isAuthReady()) {
                AppState.auth.signInAnonymously(
                    { auth ->
                        AppState.onAuthChanged();
                        AppState.savePuppr(puppr, {}, {});
                    },
                    { exception -> exception.handleFailure(signUpView.context);  }
                );

                val intent = Intent(signUpView.context, MainActivity::class.java)
                intent.putExtra(MainActivity.getRestoreExtra(), true);
                intent.putExtra("PUPPR", puppr);
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                ViewUtils.findAppCompatActivity(signUpView)?.startActivity(intent);
            }
        }

        /**
         * The Puppr travels to the email screen as an extra. No flags are set, so this screen
         * stays on the back stack.
         */
        private fun onEmailClicked(puppr: Puppr, signUpView: SignUpView) {
            val intent = Intent(signUpView.context, SignUpEmailActivity::class.java)
            intent.putExtra(SignUpEmailActivity.extraKey, puppr);
            ViewUtils.findAppCompatActivity(signUpView)?.startActivity(intent)
        }

        private fun onFacebookClicked(puppr: Puppr, signUpView: SignUpView) {
            // The handler is registered on the activity's callbackManager before login starts, so
            // the result has a handler when it arrives. Only the "email" read permission is
            // requested.
            LoginManager.getInstance().registerCallback(
                (ViewUtils.findAppCompatActivity(signUpView) as SignUpActivity).callbackManager,
                FacebookLoginHandler(
                    signUpView,
                    puppr,
                    signUpView.context
                )
            )

            val activity = ViewUtils.findAppCompatActivity(signUpView)
            activity?.let { LoginManager.getInstance().logInWithReadPermissions(activity, listOf("email")) }
        }
    }
}
