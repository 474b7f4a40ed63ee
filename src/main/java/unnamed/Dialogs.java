/*
 * Static helpers that build and show alerts, forms, lists and toasts on GuiMaster's display, plus
 * shared command segments. The alert helpers show the alert over the active view or a given
 * screen. Custom forms, lists and progress forms are built in tasks posted with
 * GuiMaster.postRunnable, while showForm and showFormWithExit set the view directly on the calling
 * thread. openUrl and showNavigation pass requests to the app's midlet and router and only log
 * failures.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;

public class Dialogs {
  /**
   * Listeners compare commands by identity with these shared objects, as AlertCommandListener does
   * with btnExit, so reuse these instances rather than new equal ones.
   */
  public static Segment btnNo = new Segment("Nein", 3, 2);
    public static Segment btnYes = new Segment("Ja", 4, 1);
    public static Segment btnHelp = new Segment("Hilfe", 8, 4);
    public static Segment btnExit = new Segment("Exit", 7, 3);
    public static Segment btnCancel = new Segment("Abbrechen", 8, 3);
    public static Segment btnNext = new Segment("Weiter", 4, 1);
    public static Segment btnOk = new Segment("OK", 4, 1);

    public Dialogs() {
    }

    public static void showAlert(String heading, String details) {
        if (GuiMaster.getDisplay() != null) {
            Alert a = new Alert(heading, details, ImageLoader.getIcon("logo.png"), ScreenId.ALERT);
            // The timeout is in milliseconds; this alert closes itself after 10 seconds.
            a.setTimeout(10000);
            GuiMaster.getDisplay().showAlert(a, GuiMaster.getDisplay().getActiveView());
        }
    }

    public static void showToast(String heading, String details) {
        if (GuiMaster.getDisplay() != null) {
            // The toast is built and shown on the UI thread through ScreenManager.
            ScreenManager.instance.runOnUiThread(new ToastRunnable(heading, details));
      }
   }

   public static void showTimedAlert(String heading, String details, int timeout) {
      if (GuiMaster.getDisplay() != null)
      {
         // Unlike showAlert, this alert has no icon and the caller sets the timeout.
         Alert a = new Alert(heading, details, null, ScreenId.TIMED_ALERT);
         a.setTimeout(timeout);
          GuiMaster.getDisplay().showAlert(a, GuiMaster.getDisplay().getActiveView());
      }
   }

   public static void showAlertOnCurrent(String heading, String details) {
      if (GuiMaster.getDisplay() != null) {
         // Adds a back command and passes false as the busy flag for the exit command.
         showAlertForScreen(heading, details, GuiMaster.getDisplay().getActiveView(), true, false);
      }

   }

   public static void showAlertForScreen(String heading, String details, ScreenItem screen, boolean backCommand, boolean doBusy) {
      showAlertInternal(heading, details, screen, backCommand, doBusy, true);
   }

   private static void showAlertInternal(String heading, String details, ScreenItem screen, boolean backCommand, boolean doBusy, boolean exitCommand) {
      // A back command needs a screen to return to, so with backCommand set and a null screen
      // nothing is shown.
      if (screen != null || !backCommand) {
         Alert a = new Alert(heading, details, null, ScreenId.ALERT);
         if (backCommand) {
             a.addCommand(new Segment("Zurück", 8, 1));
         }

         if (exitCommand) {
          a.addCommand(btnExit);
         }

         // The listener shows screen again for any command but exit; exit passes doBusy to
         // setBusy.
         a.setCommandListener(new AlertCommandListener(doBusy, screen));
         // -2 is MIDP's Alert.FOREVER, so the alert stays until a command is chosen.
         a.setTimeout(-2);
          GuiMaster.getDisplay().showAlert(a, screen);
      }
   }

   public static void showForm(String title, String contents, CommandListener listener) {
      Form f = new Form(title);
      f.append(contents);
       f.addCommand(btnOk);
      if (listener != null) {
         f.setCommandListener(listener);
      }
       // Runs on the calling thread, unlike the task-based helpers below.
       GuiMaster.getDisplay().setCurrentView(f);
   }

    public static void showFormWithExit(String title, String contents, CommandListener listener) {
        Form f = new Form(title);
        f.setTicker(null);

        f.append(contents);

      f.addCommand(btnYes);
       f.addCommand(btnNo);
      if (listener != null) {
         f.setCommandListener(listener);
      }
       GuiMaster.getDisplay().setCurrentView(f);
   }

    public static void showYesNoAlert(String heading, String details, CommandListener listener) {
        if (GuiMaster.getDisplay() != null) {
            Alert a = new Alert(heading, details, null, ScreenId.ALERT);
            a.addCommand(btnYes);
            a.addCommand(btnNo);
            if (listener != null) {
                a.setCommandListener(listener);
            }
            a.setTimeout(-2);
            GuiMaster.getDisplay().showAlert(a, GuiMaster.getDisplay().getActiveView());
        }
   }

    public static void showChoiceAlert(String heading, String details, Segment[] answers, CommandListener listener) {
        if (GuiMaster.getDisplay() != null) {
            Alert a = new Alert(heading, details, null, ScreenId.ALERT);
            // answers must not be null; commands are added in array order.
            for (int i = 0; i < answers.length; i++) {
                a.addCommand(answers[i]);
            }
            if (listener != null) {
                a.setCommandListener(listener);
            }
            a.setTimeout(-2);
            GuiMaster.getDisplay().showAlert(a, GuiMaster.getDisplay().getActiveView());
        }
    }

   public static void showCustomForm(String title, Item[] elements, BitmapImage icon, CommandListener listener, ItemStateListener itemListener, Segment[] commands) {
     ShowFormTask task = new ShowFormTask(title, commands, listener, itemListener, icon, elements);
       // The form is built later, when GuiMaster runs the posted task; elements must not be null.
       GuiMaster.postRunnable(task);
   }

    public static void showProgressAlert(String title, String message, StatusText st) {
        // The message becomes the ticker text, and any command marks st done and clears the
        // ticker.
        showProgressForm(title, message, new ClearTickerListener(st), st);
    }

    public static void showProgressForm(String title, String tickerText, CommandListener listener, StatusText st) {
        final StatusFormTask task = new StatusFormTask(st, title, listener, tickerText);
        GuiMaster.postRunnable(task);
    }

    public static void showListMenu(String title, String[] items, CommandListener listener, BitmapImage image) {
        ShowListTask task = new ShowListTask(title, items, image, listener);
        GuiMaster.postRunnable(task);
    }

    public static void openUrl(String url) {
        try {
             // Any exception, including one from a missing app, is only logged.
             AppHolder.getApp().getMidlet().platformRequest(url);

        } catch (Exception e) {
          AppLog.logErrorWithCause("platformRequest", e);
        }

    }

    public static void showNavigation(GeoPoint2 location, GeoPoint2 destination) {
        try {
            RouteOpener ro = AppManager.getInstance().getRouter();
            if (ro == null) {
                // A missing router is thrown so it gets the same logging as a failed openRoute.
                throw new Exception("Navigation wird nicht unterstützt!");
            }

            ro.openRoute(null, null, location, destination);
        } catch (Exception e) {
            AppLog.logErrorWithCause("platformRequestGeo", e);
        }
    }
}
