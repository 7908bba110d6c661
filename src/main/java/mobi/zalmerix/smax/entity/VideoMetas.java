/*
 * Carries the server's description of one video: its id, status, sender, recipient, timestamp,
 * files and failure reason, all filled by Gson from JSON. The STATUS constants hold the status
 * strings ok, failed and pending.
 */
package mobi.zalmerix.Smax.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import mobi.zalmerix.smax.entity.VideoMetasFiles;

public class VideoMetas {

  public static final String STATUS_OK = "ok";
  public static final String STATUS_FAILED = "failed";
  public static final String STATUS_PENDING = "pending";

  public String getId() {
    return Id;
  }

  public String getStatus() {
    return status;
  }

  public String getFrom() {
    return from;
  }

  public String getTo() {
    return to;
  }

  public Long getTimestamp() {
    return timestamp;
  }

  public VideoMetasFiles getFiles() {
    return files;
  }

  public String getFailedreason() {
    return failedreason;
  }

  /**
   * Read from the JSON key _id rather than from the field name.
   */
  @Expose
  @SerializedName("_id")
  private String Id;

  @Expose
  private String status;

  @Expose
  private String from;

  @Expose
  private String to;

  @Expose
  private Long timestamp;

  @Expose
  private VideoMetasFiles files;

  @Expose
  private String failedreason;

}
