/*
 * Loads a header-bidding banner through a MoPubView. load sets MoPub location awareness, parses a
 * three-part adId whose middle part must be "Banner", initializes MoPubHelper, builds the demand
 * list and a view with autorefresh off and joined keywords, then passes the view to
 * PriceCheckForMoPubBanner.attachTopBidWhenReady with 500. The attach listener calls loadAd only
 * if the view it receives is still the current adView. The clickReported field is shared by the
 * expand, click and collapse callbacks, so only one click is reported and a collapse counts as a
 * dismissal only after a click or expand.
 */
package com.taltator.addapptr.ad.banners;

import android.app.Activity;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.appnexus.pricecheck.adserver.mopub.PriceCheckForMoPubBanner;
import com.appnexus.pricecheck.core.PriceCheckException;
import com.appnexus.pricecheck.core.TargetingParams;
import com.appnexus.pricecheck.core.b_2;
import com.appnexus.pricecheck.core.c_2;
import com.appnexus.pricecheck.core.m;
import com.appnexus.pricecheck.core.n;
import com.appnexus.pricecheck.demand.appnexus.a_2;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ad.BannerAd;
import com.taltator.addapptr.ad.networkhelpers.MoPubHelper;
import com.taltator.addapptr.module.LocationUtils;
import com.taltator.addapptr.module.Logger;
import com.taltator.addapptr.module.TargetingInformation;
import com.mopub.common.MoPub;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppNexusHBMoPubBanner extends BannerAd {

	private MoPubView adView;
	/**
	 * Set by the first expand or click and never cleared in this class, so at most one click is
	 * reported per instance.
	 */
	private boolean clickReported;


	@Override
	public boolean load(Activity activity, String adId, BannerSize size, TargetingInformation targetingInformation) {
		super.load(activity, adId, size, targetingInformation);
		// Applied globally before the adId is checked, so it takes effect even when load then
		// fails.
		if (LocationUtils.isGeoTrackingEnabled()) {
			MoPub.setLocationAwareness(MoPub.LocationAwareness.NORMAL);
		} else {
			MoPub.setLocationAwareness(MoPub.LocationAwareness.DISABLED);
		}
		// Expected form is "placementId:Banner:adUnitId", e.g. "123:banner:abc"; "123:Banner:" is
		// rejected because split drops the trailing empty string.
		String[] components = adId.split(":");
		if (components.length < 3) {
			if (Logger.isLoggable(Log.WARN)) {
				Logger.w(this, "not enough arguments for AppNexusHB MoPub config! Check your network key configuration.");
			}
			notifyListenerThatAdFailedToLoad("adId doesn't have enough arguments.");
			return false;
		}
		// The case-insensitive check accepts "banner" or "BANNER", and it runs before parsing, so
		// a wrong format is reported even when the id is also bad.
		if (!components[1].equalsIgnoreCase("Banner")) {
			if (Logger.isLoggable(Log.WARN)) {
				Logger.w(this, "Wrong ad format provided for AppNexusHB MoPub banner. Check your network key configuration.");
			}
			notifyListenerThatAdFailedToLoad("Wrong ad format provided for AppNexusHB MoPub banner.");
			return false;
		}
		int placementId;
		try {
			placementId = Integer.parseInt(components[0]);
		} catch (NumberFormatException e) {
			if (Logger.isLoggable(Log.WARN)) {
				Logger.w(this, "cannot parse integers for AppNexusHB config");
			}
			notifyListenerThatAdFailedToLoad("cannot parse placementId.");
			return false;
		}
		String mopubBannerAdUnitId = components[2];

		MoPubHelper.initialize(activity, mopubBannerAdUnitId);

		ArrayList<b_2> demands = new ArrayList<b_2>();
		a_2 cdn = new a_2(placementId);
		c_2 bid = new c_2(mopubBannerAdUnitId);
		bid.a(cdn);

		// Only Banner320x53 is given 320x50 on the bid; other sizes keep their own dimensions.
		if (size == BannerSize.Banner320x53) {
			bid.a(320, 50); // change size to 320x50
		} else {
			bid.a(size.getWidth(), size.getHeight());
		}

		demands.add(bid);

		Location location = LocationUtils.getLocation();
		if (location != null) {
			TargetingParams.a(location);
		}

		adView = new MoPubView(activity);
		adView.setBannerAdListener(createListener());
		adView.setAdUnitId(mopubBannerAdUnitId);
		// With autorefresh off, the only load call in this class is the one in the attach
		// listener.
		adView.setAutorefreshEnabled(false);

		// Each key and value becomes "key:value", joined with commas, e.g. {age:[20,30], g:[m]}
		// gives "age:20,age:30,g:m"; a key with an empty list adds nothing.
		if (targetingInformation.hasKeywordTargeting()) {
			List<String> mopubTargetingList = new ArrayList<String>();
			Map<String, List<String>> keywordsMap = targetingInformation.getKeywordTargetingMap();
			for (Map.Entry<String, List<String>> entry : keywordsMap.entrySet()) {
				for (String value : entry.getValue()) {
					mopubTargetingList.add(entry.getKey() + ":" + value);
				}
			}
			String keywords = TextUtils.join(",", mopubTargetingList);
			adView.setKeywords(keywords);
		}

		n.a(true);
		// A PriceCheckException reports failure and returns false, leaving adView assigned with
		// its listener set.
		try {
			m.a(activity.getApplicationContext(), demands);
		} catch (PriceCheckException e) {
			notifyListenerThatAdFailedToLoad("Exception when initializing price check: " + e.getMessage());
			return false;
		}
		// Returning true only means the view was handed off; the outcome arrives through the
		// banner listener.
		PriceCheckForMoPubBanner.attachTopBidWhenReady(adView, mopubBannerAdUnitId, createAttachCompleteListener(), 500);

		return true;
	}


	private PriceCheckForMoPubBanner.OnAttachCompleteListener createAttachCompleteListener() {
		return new PriceCheckForMoPubBanner.OnAttachCompleteListener() {
			@Override
			public void onAttachComplete(MoPubView view) {
				// The identity check ignores any view other than the current one, including every
				// view after unloadInternal has set adView to null.
				if (view == adView) {
					adView.loadAd();
					// detach the used bid
					PriceCheckForMoPubBanner.detachUsedBid(adView);
				}
			}
		};
	}


	@Override
	public View getBannerView() {
		return adView;
	}


	@Override
	public void unloadInternal() {
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
	}


	private MoPubView.BannerAdListener createListener() {
		return new MoPubView.BannerAdListener() {
			@Override
			public void onBannerLoaded(MoPubView banner) {
				notifyListenerThatAdWasLoaded();
			}

			@Override
			public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
				// The enum constant's name becomes the failure message, e.g. "NO_FILL".
				notifyListenerThatAdFailedToLoad(errorCode.name());
			}

			@Override
			public void onBannerExpanded(MoPubView banner) {
				// Expand and click share this guard, so whichever comes first reports the click.
				if (!clickReported) {
					clickReported = true;
					notifyListenerThatAdWasClicked();
				}
			}

			@Override
			public void onBannerCollapsed(MoPubView banner) {
				// A collapse without a prior click or expand reports nothing.
				if (clickReported) {
					fallbackNotifyListenerThatAdWasDismissed();
				}
			}

			@Override
			public void onBannerClicked(MoPubView banner) {
				if (!clickReported) {
					clickReported = true;
					notifyListenerThatAdWasClicked();
				}
			}
		};
	}
}
