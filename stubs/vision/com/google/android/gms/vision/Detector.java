// Stand-in for Google Play services vision's Detector, which no registry here serves: only the
// members the app calls. On a phone the detector runs inside Play services and hands what it
// finds to its processor; here nothing is detected, and a run hands Detections to the processor
// itself.
package com.google.android.gms.vision;

import android.util.SparseArray;

public class Detector<T> {

    public void setProcessor(Processor<T> processor) {
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {

        private final SparseArray<T> detectedItems;

        public Detections(SparseArray<T> detectedItems) {
            this.detectedItems = detectedItems;
        }

        public SparseArray<T> getDetectedItems() {
            return detectedItems;
        }
    }
}
