package com.video.sing.downloader.forwesing;

// A module of the app that the classes here name; none of its subs is called from them.
public class frmreadwesing {
}
