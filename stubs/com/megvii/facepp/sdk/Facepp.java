// Stand-in for the Megvii Face++ SDK (licence-bound native face detection): the face record type.
package com.megvii.facepp.sdk;

import android.graphics.Rect;

public class Facepp {

    public static class Face {
        public float confidence;
        public Rect rect;
        public float roll;
        public float pitch;
    }
}
