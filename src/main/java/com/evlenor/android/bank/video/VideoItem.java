/*
 * Row type that VideoAdapter lists, compares by equals and passes to shareVideo.
 */
package com.evlenor.android.bank.video;

public class VideoItem {
}
