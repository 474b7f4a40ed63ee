package unnamed;

/**
 * Resets statistics only on Yes, and dismisses the dialog on every answer.
 */
class StatisticResetListener implements CommandListener {

    final StatisticMenuHandler menu;

    StatisticResetListener(StatisticMenuHandler statisticMenuHandler) {
        menu = statisticMenuHandler;
    }


    @Override
    public void onDialogResult(Segment item, ScreenItem panel) {

        if (item == Dialogs.btnYes) {
            StatisticsProvider.getInstance().reset();
        }
        App2.getDisplay().dismiss(this);
    }
}
