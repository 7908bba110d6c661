/*
 * Loads a header-bidding interstitial through MoPubInterstitial. load sets MoPub location
 * awareness, parses a three-part adId whose middle part must be "Fullscreen", initializes
 * MoPubHelper, builds a size-less demand list and the interstitial with its listener and keywords,
 * then passes it to PriceCheckForMoPubInterstitial.attachTopBidWhenReady with 500. The attach
 * listener calls load only on the current interstitial. The expired field, set by the failure
 * listener, makes showInternal refuse; otherwise it shows only when MoPub reports the ad ready.
 */
package com.taltator.addapptr.ad.fullscreens;

import android.app.Activity;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.appnexus.pricecheck.adserver.mopub.PriceCheckForMoPubInterstitial;
import com.appnexus.pricecheck.core.PriceCheckException;
import com.appnexus.pricecheck.core.TargetingParams;
import com.appnexus.pricecheck.core.b_2;
import com.appnexus.pricecheck.core.j;
import com.appnexus.pricecheck.core.m;
import com.appnexus.pricecheck.core.n;
import com.appnexus.pricecheck.demand.appnexus.a_2;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ad.FullscreenAd;
import com.taltator.addapptr.ad.networkhelpers.MoPubHelper;
import com.taltator.addapptr.module.LocationUtils;
import com.taltator.addapptr.module.Logger;
import com.taltator.addapptr.module.TargetingInformation;
import com.mopub.common.MoPub;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppNexusHBMoPubFullscreen extends FullscreenAd {

	private MoPubInterstitial interstitial;
	/**
	 * Set only when a failure carries EXPIRED and never cleared in this class, so once true every
	 * later showInternal on this instance returns false.
	 */
	private boolean expired;


	@Override
	public boolean load(Activity activity, String adId, BannerSize size, TargetingInformation targetingInformation) {
		super.load(activity, adId, size, targetingInformation);
		// Applied globally before validation, so it takes effect even when load then fails.
		if (LocationUtils.isGeoTrackingEnabled()) {
			MoPub.setLocationAwareness(MoPub.LocationAwareness.NORMAL);
		} else {
			MoPub.setLocationAwareness(MoPub.LocationAwareness.DISABLED);
		}
		// Expected form is "placementId:Fullscreen:adUnitId", e.g. "123:fullscreen:abc"; fewer
		// than three non-trailing parts are rejected.
		String[] components = adId.split(":");
		if (components.length < 3) {
			if (Logger.isLoggable(Log.WARN)) {
				Logger.w(this, "not enough arguments for AppNexusHB MoPub config! Check your network key configuration.");
			}
			notifyListenerThatAdFailedToLoad("adId doesn't have enough arguments.");
			return false;
		}
		// Matched ignoring case, and checked before the placement id is parsed.
		if (!components[1].equalsIgnoreCase("Fullscreen")) {
			if (Logger.isLoggable(Log.WARN)) {
				Logger.w(this, "Wrong ad format provided for AppNexusHB MoPub fullscreen. Check your network key configuration.");
			}
			notifyListenerThatAdFailedToLoad("Wrong ad format provided for AppNexusHB MoPub fullscreen.");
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
		String mopubFullscreenAdUnitID = components[2];

		MoPubHelper.initialize(activity, mopubFullscreenAdUnitID);

		ArrayList<b_2> demands = new ArrayList<b_2>();
		a_2 cdn = new a_2(placementId);
		// The bid carries only the ad unit id and the placement-based object; no size is set.
		j bid = new j(mopubFullscreenAdUnitID);
		bid.a(cdn);

		demands.add(bid);

		Location location = LocationUtils.getLocation();
		if (location != null) {
			TargetingParams.a(location);
		}

		// The ad unit id is given at construction, so it must be parsed before this point.
		interstitial = new MoPubInterstitial(activity, mopubFullscreenAdUnitID);
		interstitial.setInterstitialAdListener(createListener());

		// Each key and value becomes "key:value", joined with commas, e.g. {g:[m,f]} gives
		// "g:m,g:f".
		if (targetingInformation.hasKeywordTargeting()) {
			List<String> mopubTargetingList = new ArrayList<String>();
			Map<String, List<String>> keywordsMap = targetingInformation.getKeywordTargetingMap();
			for (Map.Entry<String, List<String>> entry : keywordsMap.entrySet()) {
				for (String value : entry.getValue()) {
					mopubTargetingList.add(entry.getKey() + ":" + value);
				}
			}
			String keywords = TextUtils.join(",", mopubTargetingList);
			interstitial.setKeywords(keywords);
		}

		n.a(true);
		try {
			// A PriceCheckException reports failure and returns false, leaving interstitial
			// assigned.
			m.a(activity.getApplicationContext(), demands);
		} catch (PriceCheckException e) {
			notifyListenerThatAdFailedToLoad("Exception when initializing price check: " + e.getMessage());
			return false;
		}
		PriceCheckForMoPubInterstitial.attachTopBidWhenReady(interstitial, mopubFullscreenAdUnitID, createAttachCompleteListener(), 500);

		return true;
	}


	private MoPubInterstitial.InterstitialAdListener createListener() {
		return new MoPubInterstitial.InterstitialAdListener() {
			@Override
			public void onInterstitialLoaded(MoPubInterstitial interstitial) {
				notifyListenerThatAdWasLoaded();
			}

			@Override
			public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
				// An expired ad is recorded for showInternal and still reported as a load failure
				// named "EXPIRED".
				if (errorCode == MoPubErrorCode.EXPIRED) {
					expired = true;
				}
				notifyListenerThatAdFailedToLoad(errorCode.name());
			}

			@Override
			public void onInterstitialShown(MoPubInterstitial interstitial) {
				notifyListenerThatAdIsShown();
			}

			@Override
			public void onInterstitialClicked(MoPubInterstitial interstitial) {
				notifyListenerThatAdWasClicked();
			}

			// Dismissal is not forwarded to the listener.
			@Override
			public void onInterstitialDismissed(MoPubInterstitial interstitial) {
			}
		};
	}


	private PriceCheckForMoPubInterstitial.OnAttachCompleteListener createAttachCompleteListener() {
		return new PriceCheckForMoPubInterstitial.OnAttachCompleteListener() {
			@Override
			public void onAttachComplete(MoPubInterstitial interstitialArg) {
				// After unloadInternal interstitial is null, so a late callback with a real
				// interstitial does not match.
				if (interstitial == interstitialArg) {
					interstitial.load();

					// detach the used bid
					PriceCheckForMoPubInterstitial.detachUsedBid(interstitial);
				}
			}
		};
	}


	@Override
	public boolean showInternal() {
		// The expiry check comes first; if the ad is not ready, showInternal returns false without
		// logging. interstitial must be non-null, so show must follow a load.
		if (expired) {
			if (Logger.isLoggable(Log.WARN)) {
				Logger.w(this, "AppNexusHBMoPub fullscreen failed to load, the ad has expired.");
			}
			return false;
		}
		if (interstitial.isReady()) {
			// The result of show itself is returned, so a show that MoPub refuses also yields
			// false.
			return interstitial.show();
		}
		return false;
	}

	@Override
	public void unloadInternal() {
		// destroy runs only for an existing instance, and nulling the field makes repeated unloads
		// harmless.
		if (interstitial != null) {
			interstitial.destroy();
			interstitial = null;
		}
	}
}
