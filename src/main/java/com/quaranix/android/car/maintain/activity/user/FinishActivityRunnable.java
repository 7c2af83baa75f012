/*
 * When run, finishes the CarAlterActivity passed to its constructor, so closing that screen can be
 * handed around as a Runnable task.
 */
package com.quaranix.android.car.maintain.activity.user;

class FinishActivityRunnable implements Runnable {
    FinishActivityRunnable(CarAlterActivity.MyHandler handler, CarAlterActivity activity) {
        this.handler = handler;
        this.activity = activity;
    }

    final CarAlterActivity.MyHandler handler;

    private final CarAlterActivity activity;

    @Override
    public void run() {
        activity.finish();
    }
}
