package unnamed;

final class ErrorReportTask extends BackgroundTask {

    /** string with report */
    final String[] info;

    ErrorReportTask(String[] info) {
        this.info = info;
    }

    /**
     * This runs before onComplete and fills info[0] with the report text.
     */
    @Override
    public void execute() {
        //reads Logfile and store as string
        info[0] = AppLog.buildErrorReport();
    }

    /**
     * hands the report to the sharer, or logs the failure
     */
    @Override
    public void onComplete() {
        // error is set by the BackgroundTask when the collect step failed.
        if (error == null) {
            AppManager manager = AppManager.getInstance();
            Sharer loader = manager.getSharer();
            // With no sharer available, the report is dropped without a word.
            if (loader != null) {
                String mailadress = "support@trailmap.example";
                loader.share(null, null, new String[]{mailadress}, "TrailMap Fehlerinformation", info[0], null);
            }
        }//kein Fehler
        else {
            AppLog.logFailure("Fehler beim versenden!", error);
        }
    }
}
