/*
 * Handles the answer to the reset question from StatisticMenuHandler: only the yes button resets
 * the statistics provider, and the dialog is dismissed for every answer.
 */
package unnamed;

class StatisticResetListener implements CommandListener {

    final StatisticMenuHandler menu;

    StatisticResetListener(StatisticMenuHandler statisticMenuHandler) {
        menu = statisticMenuHandler;
    }


    @Override
    public void commandAction(Segment item, ScreenItem panel) {

        if (item == Dialogs.btnYes) {
            StatisticsProvider.getInstance().reset();
        }
        GuiMaster.getDisplay().dismiss(this);
    }
}
