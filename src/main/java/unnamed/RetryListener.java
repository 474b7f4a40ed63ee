/*
 * Closes the search form after a retry prompt and, only when Yes was chosen, runs the given task
 * again.
 */
package unnamed;

class RetryListener implements CommandListener {
   final TourLoadTask form;
   final BackgroundTask retryTask;

   RetryListener(TourLoadTask form, BackgroundTask retryTask) {
      this.form = form;
      this.retryTask = retryTask;
   }

   public void commandAction(Segment command, ScreenItem s) {
      form.form.hide();
      if (command == Dialogs.btnYes) {
         TaskExecutor.execute(retryTask);
      }

   }
}
