// Stand-in for the Millennial Media SDK: ad callbacks, with a no-op implementation.
package com.millennialmedia.android;

public interface RequestListener {

    void MMAdOverlayLaunched(MMAd ad);

    void MMAdOverlayClosed(MMAd ad);

    void requestCompleted(MMAd ad);

    /**
     * Never called here: this fetch always succeeds, whereas the real SDK reports failed requests.
     */
    void requestFailed(MMAd ad, MMException exception);

    class RequestListenerImpl implements RequestListener {

        @Override
        public void MMAdOverlayLaunched(MMAd ad) {
        }

        @Override
        public void MMAdOverlayClosed(MMAd ad) {
        }

        @Override
        public void requestCompleted(MMAd ad) {
        }

        @Override
        public void requestFailed(MMAd ad, MMException exception) {
        }
    }
}
