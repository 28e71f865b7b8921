/*
 * Runs the game as a MIDlet. The constructor builds the canvas and startApp shows it. When a round
 * ends, showHighScoreForm asks for a nickname, and commandAction saves it through the shared score
 * store, reloads the table and returns to the canvas.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet implements CommandListener {

    public Display display;
    public GameCanvas gameCanvas;
    private Form highScoreForm;
    TextField nickNameField;
    private Command saveCommand;
    boolean scoreSaved;


    public GameMidlet() {
        display = Display.getDisplay(this);
        gameCanvas = new GameCanvas(this);
    }

    protected void startApp() {
            display.setCurrent(gameCanvas);
    }

    protected void pauseApp() {
    }

    public void showHighScoreForm() {
        highScoreForm = new Form("    High score    ");
        highScoreForm.append("Please Enter Your Nick Name");
        // Nicknames are capped at three characters, the same length as the default names.
        nickNameField = new TextField("","",3,TextField.ANY);
        highScoreForm.append(nickNameField);
        saveCommand = new Command("Save",Command.BACK,1);
        highScoreForm.addCommand(saveCommand);
        highScoreForm.setCommandListener(this);
        display.setCurrent(highScoreForm);
    }

    public void commandAction(Command c,Displayable d) {
        // Saves only once per form and only with a non-empty nickname; any other command just
        // falls through to the gc call.
        if ((c.getCommandType() == Command.BACK) && (!scoreSaved)
            && (nickNameField.getString().length() > 0)) {
            scoreSaved = true;
            // BugBoard.highScoreSlot picks which of the five score stores is overwritten, so it
            // must be 0 to 4.
            GameCanvas.highScoreStore.saveScore(BugBoard.level,BugBoard.score,
                BugBoard.highScoreSlot,nickNameField.getString());
            GameCanvas.highScoreStore.loadScores();
            gameCanvas.inGame = false;
            gameCanvas.state = GameCanvas.STATE_HI_SCORE;
            display.setCurrent(gameCanvas);
        }
        System.gc();
    }

    protected void destroyApp(boolean unconditional) {
        display.setCurrent(null);
    }

    public void exitMidlet() {
        destroyApp(true);
        notifyDestroyed();
    }
}
