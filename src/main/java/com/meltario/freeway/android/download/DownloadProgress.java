/*
 * Mutable byte counter for a download that derives whole percents done and remaining from the
 * running total.
 */
package com.meltario.freeway.android.download;

public class DownloadProgress {
  public long totalBytes = 0;

  public long downloadedBytes = 0;

  public int percent = 0;

  public int remainingPercent = 0;

  public String label = null;

  DownloadProgress() {

  }

  public void setLabel(String label) {
    this.label = label;
  }

  public void setTotalBytes(long totalBytes) {
    this.totalBytes = totalBytes;
  }

  public void addProgress(long add) {
    this.downloadedBytes += add;
    updatePercent();
  }

  private void updatePercent() {
    if (totalBytes > 0) {
      // Integer division truncates, so 999 of 1000 bytes gives 99. Counts past the total are
      // capped at 100, and both percents stay unchanged while totalBytes is zero.
      percent = (int) (100 * this.downloadedBytes / this.totalBytes);
      if (percent > 100) {
        percent = 100;
      }
      this.remainingPercent = 100 - percent;
    }
  }
}
