/*
 * Launch screen that first covers the window with a splash carrying the service logo, then
 * uncovers a four-page intro carousel beneath it with a circular reveal, or a fade before
 * Lollipop. onCreate wires the views and ends with startSplashFlow. onLoginFailed calls
 * showSplashContent, which sets the pager adapter and waits for layout before
 * startRevealAnimation. When the animation ends, showFallbackLayout leaves only the carousel and
 * allows back. Skip, or Next on the last page, opens number entry, or finishes in onboarding-only
 * mode, and a 50006 result brings the carousel back.
 */
package pl.fenlalia.gjd.activity;

import android.animation.Animator;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.analytics.AnalyticsHelper;
import app.mypackages.StartFragment;

import app.dialog.PackageViewUtilsKt;
import common.internal.NotificationHelper;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pl.fenlalia.androidutils.enums.OperatorEnum;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.utils.SplashViewPager;
import pl.fenlalia.gjd_zwd.R;

public class SplashActivity
	extends AbstractSplashActivity
{

	public Button skipButton;

	public Button nextButton;

	public TextView titleText;

	public LinearLayout dotsLayout;

	/**
	 * One dot per carousel page, built in onCreate; a dot's index matches the pager position.
	 */
	public final List<View> dots = new ArrayList<>();

	/**
	 * False until showFallbackLayout or onActivityResult runs; while false, onKeyDown consumes the
	 * back key.
	 */
	public boolean skipAllowed;

	public SplashViewPager pager;

	/**
	 * splashLayout and startLayout overlap; the splash covers the carousel until the reveal ends.
	 */
	public View splashLayout;

	public View startLayout;

	public View startHeader;

	public View startHeader2;

	@Override
	public boolean isDrawerEnabled() {
		return false;
	}

	@Override
	public void setDotsVisible(boolean isVisible) {
		if (isVisible) {
			this.dotsLayout.setVisibility(View.VISIBLE);
		} else {
			this.dotsLayout.setVisibility(View.GONE);
		}
	}

	public final void updatePageIndicator(int position) {
		// Only an authorized session shows page titles. The resource name is built from position +
		// 1, so position 0 looks up activity_start_title_page1; a missing resource gives id 0 and
		// hides the title.
		if (GJDApplication.instance2.isAuthorized()) {
			final String resourceName = new StringBuilder("activity_start_title_page")
					.append(position + 1)
					.toString();
			final Resources resources = getResources();
			final int resourceId = resources.getIdentifier(resourceName, "string", getPackageName());
			if (resourceId > 0) {
				this.titleText.setText(resourceId);
			} else {
				this.titleText.setVisibility(View.GONE);
			}
		} else {
			// titleText is null-checked only in this branch.
			if (this.titleText != null) {
				this.titleText.setVisibility(View.GONE);
			}
		}

		// The dot at the current position gets the dark drawable and every other dot the plain
		// one.
		for (int i = 0; i < this.dots.size(); i++) {
			View v = this.dots.get(i);
			if (i == position) {
				v.setBackgroundResource(R.drawable.dot_grey_dark);
			} else {
				v.setBackgroundResource(R.drawable.dot_grey);
			}
		}
	}

	public void onSkipClick(View v) {
		// The event name carries the current page index, e.g. page 2 gives
		// click_carousel_step_2_skip.
		AnalyticsHelper.logClassEvent(SplashActivity.class, String.format(Locale.getDefault(), "click_carousel_step_%d_skip", this.pager.getCurrentItem()), null);

		if ("pl.fenlalia.gjd.ONBOARDING_ONLY".equals(getIntent().getAction())) {
			finish();
		} else {
			startActivityForResult(new Intent(this, EnterNumberActivity.class), 1);
		}

		// One second later the carousel is hidden and the splash shown again, unless a 50006
		// result later switches them back.
		new Handler().postDelayed(() -> {
			this.startLayout.setVisibility(View.GONE);
			this.splashLayout.setVisibility(View.VISIBLE);
		}, 1000);
	}

	public void onNextClick(View v) {
		// Page 3 is the last of the four pages, so Next there acts as Skip through callOnClick and
		// also logs the skip event.
		if (this.pager.getCurrentItem() == 3) {
			this.skipButton.callOnClick();
		} else {
			AnalyticsHelper.logClassEvent(SplashActivity.class, String.format(Locale.getDefault(), "click_carousel_step_%d_next", this.pager.getCurrentItem()), null);
			this.pager.setCurrentItem(this.pager.getCurrentItem() + 1);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from the started screen allows back again.
		this.skipAllowed = true;

		// On 50006 the returned intent replaces this activity's intent, so the next onSkipClick
		// checks the returned action. The carousel is rebuilt from page 0.
		if (resultCode == 50006) {
			if (data != null) {
				setIntent(data);
			}

			this.startLayout.setVisibility(View.VISIBLE);
			this.splashLayout.setVisibility(View.GONE);

			this.pager.setAdapter(new SplashActivity.IntroPagerAdapter(getSupportFragmentManager()));
			this.updatePageIndicator(0);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Lets the window's layout extend beyond the screen limits.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		// The splash opens before any login.
		requireSession = false;

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);

		this.startHeader = findViewById(R.id.activity_splash_start_zwd_header);
		this.startHeader2 = findViewById(R.id.activity_splash_start_zwd_header2);
		this.dotsLayout = findViewById(R.id.activity_start_dots_layout);
		this.skipButton = findViewById(R.id.activity_start_skip_button);
		this.nextButton = findViewById(R.id.activity_start_next_button);
		this.titleText = findViewById(R.id.activity_splash_start_title_text_view);
		this.startLayout = findViewById(R.id.activity_splash_start_layout);
		this.splashLayout = findViewById(R.id.activity_splash_layout);

		this.pager = findViewById(R.id.activity_splash_start_pager);
		// Touching the splash pager acts as a Skip click.
		this.pager.setOnSplashTouchListener(() -> this.skipButton.callOnClick());

		ImageView serviceLogo = findViewById(R.id.service_logo);
		if (OperatorEnum.NJU.equals(GJDApplication.instance2.getCurrentOperator())) {
			this.splashLayout.setBackgroundColor(Color.WHITE);
		}
		int logoDrawableId = NotificationHelper.resolveThemeResourceId(this, R.attr.appLogo);
		serviceLogo.setBackgroundResource(logoDrawableId);

		// The remote flag hides Skip here; onPageSelected checks it again on every page change.
		if (!FirebaseRemoteConfig.getInstance().getBoolean("splash_skip_button_visibility")) {
			skipButton.setVisibility(View.GONE);
		}
		skipButton.setOnClickListener(this::onSkipClick);
		nextButton.setOnClickListener(this::onNextClick);

		this.startHeader.setVisibility(View.VISIBLE);
		this.dotsLayout.setVisibility(View.GONE);

		this.nextButton.setBackgroundColor(getResources().getColor(R.color.zwd_start_button));

		this.dotsLayout.removeAllViews();
		// Four dots match IntroPagerAdapter.getCount; each is 10 dp square with a 10 dp right
		// margin.
		for (int i = 0; i < 4; i++) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)PackageViewUtilsKt.dpToPx(GJDApplication.instance2, 10.0F), (int)PackageViewUtilsKt.dpToPx(GJDApplication.instance2, 10.0F));
			layoutParams.setMargins(0, 0, (int)PackageViewUtilsKt.dpToPx(GJDApplication.instance2, 10.0F), 0);
			View v = new View(this);
			v.setBackgroundResource(R.drawable.dot_grey);
			v.setLayoutParams(layoutParams);
			this.dotsLayout.addView(v);
			this.dots.add(v);
		}

		this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(final int position) {
				// The first page shows the first header and every later page the second.
				if (position == 0) {
					SplashActivity.this.startHeader.setVisibility(View.VISIBLE);
					SplashActivity.this.startHeader2.setVisibility(View.GONE);
				} else {
					SplashActivity.this.startHeader.setVisibility(View.GONE);
					SplashActivity.this.startHeader2.setVisibility(View.VISIBLE);
				}

				AnalyticsHelper.logObjectEvent(SplashActivity.this, String.format(Locale.getDefault(), "view_carousel_step_%d", position), null);
				// Skip is hidden on the last page or whenever the remote flag is off.
				SplashActivity.this.skipButton.setVisibility(position == 3 || !FirebaseRemoteConfig.getInstance().getBoolean("splash_skip_button_visibility") ? View.GONE : View.VISIBLE);
				SplashActivity.this.updatePageIndicator(position);
			}

			@Override
			public void onPageScrollStateChanged(final int state) {
			}
		});

		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) actionBar.hide();

		this.updatePageIndicator(0);

		startSplashFlow();
	}

	/**
	 * End state of the reveal and the fallback when animating fails: only the carousel is visible
	 * and Skip and back are enabled.
	 */
	public final void showFallbackLayout() {
		this.skipAllowed = true;
		this.skipButton.setEnabled(true);
		this.startLayout.setVisibility(View.VISIBLE);
		this.splashLayout.setVisibility(View.GONE);
	}

	public final void startRevealAnimation() {
		// Runs only while the splash is showing; the pager adapter is set again here before the
		// splash is hidden.
		if (this.splashLayout.getVisibility() == View.VISIBLE) {
			this.pager.setAdapter(new SplashActivity.IntroPagerAdapter(getSupportFragmentManager()));
			try {
				final int aperture = 1500;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// The radius is the distance from the centre to a corner, e.g. 1080×1920 gives
					// cx 540, cy 960, radius ≈ 1101.5; shrinking from it to 0 clears the splash
					// and exposes the carousel.
					int cx = this.splashLayout.getWidth() / 2;
					int cy = this.splashLayout.getHeight() / 2;
					float finalRadius = (float)Math.hypot(cx, cy);
					Animator anim = ViewAnimationUtils.createCircularReveal(this.splashLayout, cx, cy, finalRadius, 0);
					anim.setDuration(aperture);
					anim.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationEnd(final Animator animation) {
							SplashActivity.this.showFallbackLayout();
						}

						@Override
						public void onAnimationStart(final Animator animation) {
						}

						@Override
						public void onAnimationCancel(final Animator animation) {
						}

						@Override
						public void onAnimationRepeat(final Animator animation) {
						}
					});
					anim.start();
				} else {
					// Fallback fade from opaque to transparent; fillAfter keeps the splash
					// invisible once it ends.
					Animation anim = new AlphaAnimation(1.f, 0.f);
					anim.setDuration(aperture);
					anim.setFillAfter(true);
					anim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(final Animation animation) {
						}

						@Override
						public void onAnimationEnd(final Animation animation) {
							SplashActivity.this.showFallbackLayout();
						}

						@Override
						public void onAnimationRepeat(final Animation animation) {
						}
					});
					this.splashLayout.startAnimation(anim);
				}
			} catch (RuntimeException ignored) {
				this.showFallbackLayout();
			}
		}
	}

	/**
	 * Without a login the carousel is shown.
	 */
	@Override
	public void onLoginFailed() {
		showSplashContent();
	}

	/**
	 * A failed connection is left to the generic dialog.
	 */
	@Override
	public boolean onFailure() {
		return false;
	}

	@Override
	public void showSplashContent() {
		final View root = findViewById(R.id.activity_splash_root);

		this.startLayout.setVisibility(View.VISIBLE);
		// Both layers are visible, with the splash on top covering the carousel until the reveal.
		this.splashLayout.setVisibility(View.VISIBLE);

		this.pager.setAdapter(new SplashActivity.IntroPagerAdapter(getSupportFragmentManager()));
		this.updatePageIndicator(0);

		final int dotsLayoutHeight = this.dotsLayout.getHeight();
		// A height of 0 means the views are not laid out yet, so the reveal would get zero width
		// and height; it waits for the next global layout, then removes its listener.
		if (dotsLayoutHeight == 0) {
			final ViewTreeObserver observer = root.getViewTreeObserver();
			if (observer.isAlive()) {
				observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						try {
							SplashActivity.this.startRevealAnimation();
							root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						} catch (Exception e) {
							SplashActivity.this.showFallbackLayout();
						}
					}
				});
			} else {
				this.startRevealAnimation();
			}
		} else {
			this.startRevealAnimation();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!this.skipAllowed) {
				return true; // consume
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	public class IntroPagerAdapter extends FragmentStatePagerAdapter {

		public IntroPagerAdapter(FragmentManager fm) {
			// Only the fragment of the current page is resumed.
			super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		}

		@Override
		public Fragment getItem(int position) {
			// Remote-config keys use 1-based steps, e.g. position 0 reads
			// splash_slider_step1_title_text and splash_slider_step1_text.
			String remoteTitle = SplashActivity.this.getRemoteString(String.format("splash_slider_step%1$s_title_text", position + 1));
			String remoteText = SplashActivity.this.getRemoteString(String.format("splash_slider_step%1$s_text", position + 1));

			StartFragment startFragment = new StartFragment();
			Bundle extras = new Bundle();
			extras.putInt("pl.fenlalia.gjd.IntentExtras.IntentParams.INDEX", position);
			extras.putString("pl.fenlalia.gjd.IntentExtras.REMOTE_TITLE_TEXT", remoteTitle);
			extras.putString("pl.fenlalia.gjd.IntentExtras.REMOTE_TEXT", remoteText);
			startFragment.setArguments(extras);

			return startFragment;
		}

		@Override
		public int getCount() {
			return 4;
		}

	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		ImageView zwdOpLogoPlay = findViewById(R.id.op_logo_play);
		ImageView zwdOpLogoTmobile = findViewById(R.id.op_logo_tmobile);
		ImageView zwdOpLogoOrange = findViewById(R.id.op_logo_orange);
		ImageView zwdOpLogoPlus = findViewById(R.id.op_logo_plus);
		// The operator logos are optional in the layout; if any one is missing, none are changed.
		if (zwdOpLogoPlay == null || zwdOpLogoTmobile == null || zwdOpLogoOrange == null || zwdOpLogoPlus == null) {
			return;
		}

		// All logos start hidden. NJU shows none, ORANGE, T_MOBILE and PLUS show their own, PLAY
		// shows none, and any other operator shows all four.
		zwdOpLogoTmobile.setVisibility(View.GONE);
		zwdOpLogoOrange.setVisibility(View.GONE);
		zwdOpLogoPlus.setVisibility(View.GONE);
		zwdOpLogoPlay.setVisibility(View.GONE);
		if (!OperatorEnum.NJU.equals(GJDApplication.instance2.getCurrentOperator())) {
			if (OperatorEnum.ORANGE.equals(GJDApplication.instance2.getCurrentOperator())) {
				zwdOpLogoOrange.setVisibility(View.VISIBLE);
			} else if (OperatorEnum.T_MOBILE.equals(GJDApplication.instance2.getCurrentOperator())) {
				zwdOpLogoTmobile.setVisibility(View.VISIBLE);
			} else if (OperatorEnum.PLAY.equals(GJDApplication.instance2.getCurrentOperator())) {
				// no-op
			} else if (OperatorEnum.PLUS.equals(GJDApplication.instance2.getCurrentOperator())) {
				zwdOpLogoPlus.setVisibility(View.VISIBLE);
			} else {
				zwdOpLogoOrange.setVisibility(View.VISIBLE);
				zwdOpLogoTmobile.setVisibility(View.VISIBLE);
				zwdOpLogoPlus.setVisibility(View.VISIBLE);
				zwdOpLogoPlay.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Skip is enabled again on every resume.
		this.skipButton.setEnabled(true);
		hideSoftInput(null);
	}
}
