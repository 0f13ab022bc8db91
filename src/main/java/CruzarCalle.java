/*
 * Runs the game as a MIDlet, switching the display between a menu canvas and the game canvas in
 * response to commands. The menu offers new game, about, exit and instructions, and the game
 * canvas offers only quit. startApp() returns to the game canvas if it reports itself paused and
 * otherwise starts the menu animation; pauseApp() pauses the game, and destroyApp() pauses and
 * finishes it before notifying the platform.
 */
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class CruzarCalle extends MIDlet implements CommandListener {
   
    private Command exitCommand = new Command("Exit", Command.EXIT, 2);
    private Command instructionsCommand = new Command("Instruccions", Command.HELP, 4);    
    private Command aboutCommand = new Command("About...", Command.HELP, 3);        
    private Command newGameCommand = new Command("new Game", Command.OK, 1);
    private Command quitCommand = new Command("Quit", Command.BACK, 3);

    private Display display = Display.getDisplay(this);
    private MenuCanvas menuCanvas = new MenuCanvas();
    private FrogGame gameCanvas = new FrogGame();

    public CruzarCalle() {
        menuCanvas.addCommand(newGameCommand);
        menuCanvas.addCommand(aboutCommand);
        menuCanvas.addCommand(exitCommand);
        menuCanvas.addCommand(instructionsCommand);                
        menuCanvas.setCommandListener(this);
        gameCanvas.addCommand(quitCommand);        
        gameCanvas.setCommandListener(this);
        menuCanvas.setTitle("elige una opcion");
    }

    protected void startApp() {
        if (gameCanvas.isPaused()) 
            display.setCurrent(gameCanvas);
        else {
            menuCanvas.start();
            display.setCurrent(menuCanvas);
        }  
    }
       
    protected void pauseApp() {
        gameCanvas.pause();
        // resumeRequest() asks the application manager to make the MIDlet active again, which
        // leads to startApp() being called.
        resumeRequest();        
    }

    protected void destroyApp(boolean unconditional) {
        gameCanvas.pause();
        gameCanvas.finishGame();
        notifyDestroyed();
    }

    /**
     * Commands are matched by identity against the fields above; any other command is ignored.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == exitCommand) {
            gameCanvas.pause();
            destroyApp(true);
        } else if (c == instructionsCommand) {
            Alert a = new Alert("¿Como se juega?", "Haz que Rene llegue a salvo con su amada al otro lado de la calle. Manejala con los botones 1,2,3,4,6,7,8 y 9. Pausa el juego con 0,5,* o # .Para ayudarte a cumplir tu objetivo podras encontrar vidas, moscas para aumentar tu puntaje y ¡SUPER RANAS! que te haran invulnerable por algun tiempo", null, AlertType.INFO);
            // Alert.FOREVER keeps the alert up until the user dismisses it.
            a.setTimeout(Alert.FOREVER);
            display.setCurrent(a);                
        } else if (c == aboutCommand) {
            Image img = null;
            // If loading fails, img stays null and the alert is shown without an image.
            try { img = Image.createImage("/ranaMujer1.png"); }
            catch (IOException e) { System.err.println("Can`t load the image /ranaMujer1.png: " + e.toString()); }          
            Alert a = new Alert("about", "Programed and designed by Luis Ferrer. Mail:coder@mail.example  &  graphics and designed by Dana Wells. Mail:artist@mail.example", img, AlertType.WARNING);
            a.setTimeout(Alert.FOREVER);
            display.setCurrent(a);
        } else if (c == newGameCommand) {
            // The menu animator is stopped before the game is reset and started, and full-screen
            // mode is set once the game canvas is current.
            menuCanvas.stop();
            gameCanvas.resetGame();
            gameCanvas.startGame();
            display.setCurrent(gameCanvas);
            gameCanvas.setFullScreenMode(true);
        } else if (c == quitCommand) {
            // Quitting finishes the game and restarts the menu animation that starting a new game
            // stopped.
            gameCanvas.finishGame();
            display.setCurrent(menuCanvas);
            menuCanvas.start();
        }
    }

}
