/*
 * Loads a header-bidding interstitial through a DFP PublisherInterstitialAd. load parses a
 * two-part adId, builds a demand list whose bid carries no size, creates the interstitial with its
 * AdListener, builds a targeted PublisherAdRequest and passes it to PriceCheckForDFP with 500 and
 * an attach listener. The request is kept only in a local, so the attach listener uses any
 * non-null request it receives while interstitialAd still exists. The AdListener maps open to
 * shown and leaving the app to a click; showInternal returns true without checking readiness, and
 * unloadInternal drops the interstitial.
 */
package com.taltator.addapptr.ad.fullscreens;

import android.app.Activity;
import android.location.Location;
import android.util.Log;

import com.appnexus.pricecheck.adserver.dfp.PriceCheckForDFP;
import com.appnexus.pricecheck.core.PriceCheckException;
import com.appnexus.pricecheck.core.TargetingParams;
import com.appnexus.pricecheck.core.b_2;
import com.appnexus.pricecheck.core.j;
import com.appnexus.pricecheck.core.m;
import com.appnexus.pricecheck.core.n;
import com.appnexus.pricecheck.demand.appnexus.a_2;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ad.FullscreenAd;
import com.taltator.addapptr.module.LocationUtils;
import com.taltator.addapptr.module.Logger;
import com.taltator.addapptr.module.TargetingInformation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppNexusHBDFPFullscreen extends FullscreenAd {

	/**
	 * Null before load and after unloadInternal; showInternal uses it without a null check, so
	 * show must follow a load that assigned it.
	 */
	private PublisherInterstitialAd interstitialAd;

	@Override
	public boolean load(Activity activity, String adId, BannerSize size, TargetingInformation targetingInformation) {
		super.load(activity, adId, size, targetingInformation);
		// Expected form is "placementId:adUnitId", e.g. "123:/unit/a"; parts after the second are
		// ignored.
		String[] splits = adId.split(":");
		if (splits.length < 2) {
			if (Logger.isLoggable(Log.WARN)) {
				Logger.w(this, "not enough arguments for AppNexusHB DFP config! Check your network key configuration.");
			}
			notifyListenerThatAdFailedToLoad("adId doesn't have enough arguments.");
			return false;
		}
		int placementId;
		try {
			placementId = Integer.parseInt(splits[0]);
		} catch (NumberFormatException e) {
			if (Logger.isLoggable(Log.WARN)) {
				Logger.w(this, "cannot parse integers for AppNexusHB config");
			}
			notifyListenerThatAdFailedToLoad("cannot parse placementId.");
			return false;
		}
		String adUnitId = splits[1];

		ArrayList<b_2> demands = new ArrayList<b_2>();
		a_2 cdn = new a_2(placementId);
		// Unlike the banner paths, this bid is given no width or height, only the ad unit id and
		// the placement-based object.
		j bid = new j(adUnitId);
		bid.a(cdn);

		demands.add(bid);

		// Fetched once and used for both TargetingParams and the builder; null skips both.
		Location location = LocationUtils.getLocation();
		if (location != null) {
			TargetingParams.a(location);
		}

		interstitialAd = new PublisherInterstitialAd(activity);
		interstitialAd.a(adUnitId);
		interstitialAd.a(createAdListener());

		PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder().b("B3EEABB8EE11C2BE770B684D95219ECB");
		builder.d("AddApptr");
		if (targetingInformation.hasKeywordTargeting()) {
			Map<String, List<String>> keywordsMap = targetingInformation.getKeywordTargetingMap();
			for (Map.Entry<String, List<String>> entry : keywordsMap.entrySet()) {
				builder.a(entry.getKey(), entry.getValue());
			}
		}

		if (targetingInformation.getContentTargetingUrl() != null) {
			builder.c(targetingInformation.getContentTargetingUrl());
		}

		if (location != null) {
			builder.a(location);
		}

		// Kept as a local, so no identity check against it is possible later.
		PublisherAdRequest adRequest = builder.a();

		n.a(true);
		// On PriceCheckException the method returns false without logging, and interstitialAd
		// stays assigned.
		try {
			m.a(activity.getApplicationContext(), demands);
		} catch (PriceCheckException e) {
			notifyListenerThatAdFailedToLoad("Exception when initializing price check: " + e.getMessage());
			return false;
		}
		PriceCheckForDFP.a(adRequest, adUnitId, activity, 500, createAttachCompleteListener());

		return true;
	}

	private PriceCheckForDFP.OnAttachCompleteListener createAttachCompleteListener() {
		return new PriceCheckForDFP.OnAttachCompleteListener() {
			@Override
			public void onAttachComplete(PublisherAdRequest request) {
				// Any non-null request is accepted while the interstitial exists, including one
				// from an earlier load.
				if (interstitialAd != null && request != null) {
					interstitialAd.a(request);

					// detach the used bid
					PriceCheckForDFP.a(request);
				}
			}
		};
	}


	private AdListener createAdListener() {
		return new AdListener() {
			@Override
			public void onAdLoaded() {
				notifyListenerThatAdWasLoaded();
			}

			@Override
			public void onAdFailedToLoad(int code) {
				notifyListenerThatAdFailedToLoad("error code " + code);
			}

			// Opening counts as shown and leaving the app as a click; closing is not forwarded.
			@Override
			public void onAdOpened() {
				notifyListenerThatAdIsShown();
			}

			@Override
			public void onAdLeftApplication() {
				notifyListenerThatAdWasClicked();
			}
		};
	}

	@Override
	public boolean showInternal() {
		// Returns true regardless of whether an ad has loaded.
		interstitialAd.a();
		return true;
	}

	@Override
	public void unloadInternal() {
		if (interstitialAd != null) {
			// The cast picks the overload that takes an AdListener; the field is nulled
			// afterwards, so the attach listener then skips.
			interstitialAd.a((AdListener) null);
		}
		interstitialAd = null;
	}
}
