package com.video.sing.downloader.forwesing;

import anywheresoftware.b4a.BA;

//Code module
public class publiccodewesing {
public static String  _duongdanmacdinh(BA _ba,String _loai) throws Exception{
// The folder of one kind (Video, Music or Cover) under the app's default external folder, made when missing.
anywheresoftware.b4a.keywords.Common.File.MakeDir(anywheresoftware.b4a.keywords.Common.File.getDirDefaultExternal(),_loai);
return anywheresoftware.b4a.keywords.Common.File.getDirDefaultExternal()+"/"+_loai;
}
}
