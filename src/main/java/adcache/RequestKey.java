/*
 * AdKey wrapping one AdRequest reference; equality is by identity, not request.
 */
package adcache;

import request.AdRequest;

public final class RequestKey implements AdKey {

  public AdRequest request;

  public RequestKey(AdRequest r) {
    this.request = r;
  }

}
