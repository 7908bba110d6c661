/*
 * Loads a header-bidding banner served through a DFP PublisherAdView. load parses a two-part adId,
 * builds a price-check demand list, the view and a PublisherAdRequest carrying keyword,
 * content-URL and location targeting, then passes the request to PriceCheckForDFP with 500 and an
 * attach listener. The fields adView and adRequest are shared with that listener, which acts only
 * on the request built by the latest load and only while the view still exists. The AdListener
 * turns the view's load, failure and open events into the BannerAd notify calls, and
 * unloadInternal, pause and resume touch the view only while it is non-null.
 */
package com.taltator.addapptr.ad.banners;

import android.app.Activity;
import android.location.Location;
import android.util.Log;
import android.view.View;

import com.appnexus.pricecheck.adserver.dfp.PriceCheckForDFP;
import com.appnexus.pricecheck.core.PriceCheckException;
import com.appnexus.pricecheck.core.TargetingParams;
import com.appnexus.pricecheck.core.b_2;
import com.appnexus.pricecheck.core.c_2;
import com.appnexus.pricecheck.core.m;
import com.appnexus.pricecheck.core.n;
import com.appnexus.pricecheck.demand.appnexus.a_2;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ad.BannerAd;
import com.taltator.addapptr.module.LocationUtils;
import com.taltator.addapptr.module.Logger;
import com.taltator.addapptr.module.TargetingInformation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppNexusHBDFPBanner extends BannerAd {

	/**
	 * Created in load, returned by getBannerView and set to null by unloadInternal; the attach
	 * listener checks it for null, so a callback that arrives after unload does nothing.
	 */
	private PublisherAdView adView;
	/**
	 * Holds the request from the most recent load; the attach listener compares by identity, so a
	 * callback for a request from an earlier load is ignored.
	 */
	private PublisherAdRequest adRequest;

	@Override
	public boolean load(Activity activity, String adId, BannerSize size, TargetingInformation targetingInformation) {
		// super.load runs before any validation, so it runs even for an adId that is then
		// rejected.
		super.load(activity, adId, size, targetingInformation);
		// Expected form is "placementId:adUnitId", e.g. "123:/unit/a" gives ["123", "/unit/a"];
		// parts after the second are ignored, and "123:" is rejected because split drops trailing
		// empty strings.
		String[] splits = adId.split(":");
		if (splits.length < 2) {
			if (Logger.isLoggable(Log.WARN)) {
				Logger.w(this, "not enough arguments for AppNexusHB DFP config! Check your network key configuration.");
			}
			// Each rejection both notifies the listener and returns false, so callers see the
			// failure either way.
			notifyListenerThatAdFailedToLoad("adId doesn't have enough arguments.");
			return false;
		}
		int placementId;
		try {
			// Non-digits such as "12a" or a value outside int range throw NumberFormatException
			// and land in the catch below.
			placementId = Integer.parseInt(splits[0]);
		} catch (NumberFormatException e) {
			if (Logger.isLoggable(Log.WARN)) {
				Logger.w(this, "cannot parse integers for AppNexusHB config");
			}
			notifyListenerThatAdFailedToLoad("cannot parse placementId.");
			return false;
		}
		// The same id keys both the bid and the PublisherAdView, tying the price check to this
		// view.
		String adUnitId = splits[1];

		ArrayList<b_2> demands = new ArrayList<b_2>();
		a_2 cdn = new a_2(placementId);
		c_2 bid = new c_2(adUnitId);
		bid.a(cdn);

		// Only Banner320x53 is given 320x50 on the bid; every other size passes its own width and
		// height unchanged.
		if (size == BannerSize.Banner320x53) {
			bid.a(320, 50); // change size to 320x50
		} else {
			bid.a(size.getWidth(), size.getHeight());
		}

		demands.add(bid);

		// Fetched once and reused for TargetingParams and the request builder, so both see the
		// same location; null skips both.
		Location location = LocationUtils.getLocation();
		if (location != null) {
			TargetingParams.a(location);
		}

		adView = new PublisherAdView(activity);

		adView.setAdUnitId(adUnitId);
		// Four sizes map to predefined AdSize constants; any other BannerSize gets a custom AdSize
		// built from its width and height.
		if (size == BannerSize.Banner300x250) {
			adView.setAdSizes(AdSize.e);
		} else if (size == BannerSize.Banner768x90) {
			adView.setAdSizes(AdSize.d);
		} else if (size == BannerSize.Banner468x60) {
			adView.setAdSizes(AdSize.b);
		} else if (size == BannerSize.Banner320x53) {
			adView.setAdSizes(AdSize.a);
		} else {
			adView.setAdSizes(new AdSize(size.getWidth(), size.getHeight()));
		}

		adView.setAdListener(createAdListener());

		PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder()
			.b("B3EEABB8EE11C2BE770B684D95219ECB");
		builder.d("AddApptr");
		// Each key is passed with its whole value list in one builder call, in the map's iteration
		// order.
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

		// Stored in the field before the price-check call so the attach listener's identity check
		// can match it.
		adRequest = builder.a();

		n.a(true);
		// On PriceCheckException the method reports failure and returns false, but adView and
		// adRequest stay assigned.
		try {
			m.a(activity.getApplicationContext(), demands);
		} catch (PriceCheckException e) {
			notifyListenerThatAdFailedToLoad("Exception when initializing price check: " + e.getMessage());
			if (Logger.isLoggable(Log.WARN)) {
				Logger.w(this, "Error initializing price check for AppNexus DFP.", e);
			}
			return false;
		}
		// Returning true only means the request was handed off; loaded or failed is reported later
		// through the listeners.
		PriceCheckForDFP.a(adRequest, adUnitId, activity, 500, createAttachCompleteListener());

		return true;
	}

	private PriceCheckForDFP.OnAttachCompleteListener createAttachCompleteListener() {
		return new PriceCheckForDFP.OnAttachCompleteListener() {
			@Override
			public void onAttachComplete(PublisherAdRequest request) {
				if (request == adRequest && adView != null) {
					adView.a(request);

					// detach the used bid
					PriceCheckForDFP.a(request);
				}
			}
		};
	}

	@Override
	public View getBannerView() {
		// Null before load and after unloadInternal.
		return adView;
	}


	@Override
	public void unloadInternal() {
		// The null guard makes repeated unloads harmless.
		if (adView != null) {
			adView.a();
			adView = null;
		}
	}


	@Override
	public void pause() {
		if (adView != null) {
			adView.b();
		}
	}


	@Override
	public void resume(Activity activity) {
		// super.resume runs whether or not a view exists.
		super.resume(activity);
		if (adView != null) {
			adView.c();
		}
	}

	/**
	 * Opening the ad is reported as a click; leaving the app and closing are not forwarded.
	 * Failures pass the numeric code, e.g. "error code 3".
	 */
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

			@Override
			public void onAdOpened() {
				notifyListenerThatAdWasClicked();
			}

			@Override
			public void onAdLeftApplication() {
			}

			@Override
			public void onAdClosed() {
			}
		};
	}
}
