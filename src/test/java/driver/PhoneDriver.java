package driver;

import com.tortador.mr100.app.StartUpActivity;

import drone.DroneStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The start: the drone's, Twitter's and the YouTube sign-in's stand-ins on 127.0.0.1, then the app from its launcher, driven by commands
 * read from standard input. Run by ./start, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneDriver {

    @Test
    public void drive() throws Exception {
        DroneStandIn drone = DroneStandIn.start();
        twitter.TwitterStandIn twitterService = twitter.TwitterStandIn.start();
        youtube.SignInStandIn signIn = youtube.SignInStandIn.start();
        Phone phone = new Phone().launch(StartUpActivity.class);
        System.out.println(phone.describe());
        System.out.println("commands: click <id> | row <list id> <n> | holdrow <list id> <n> | swipe <id> left|right | doubletap <id> | hold <id> <ms> | type <id> <text> | back | wait <ms> | shot <file.png> | quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String[] words = line.trim().split("\\s+", 3);
            if (words[0].isEmpty()) {
                continue;
            }
            System.out.println("> " + line.trim());
            try {
                switch (words[0]) {
                    case "click":
                        phone.click(words[1]);
                        break;
                    case "row":
                        phone.clickRow(words[1], Integer.parseInt(words[2]));
                        break;
                    case "swipe":
                        phone.swipe(words[1], !"right".equals(words.length > 2 ? words[2] : "left"));
                        break;
                    case "doubletap":
                        phone.doubleTap(words[1]);
                        break;
                    case "holdrow":
                        phone.holdRow(words[1], Integer.parseInt(words[2]));
                        break;
                    case "hold":
                        phone.press(words[1], Long.parseLong(words[2]));
                        break;
                    case "type":
                        phone.type(words[1], words.length > 2 ? words[2] : "");
                        break;
                    case "back":
                        phone.back();
                        break;
                    case "wait":
                        phone.waitFor(Long.parseLong(words[1]));
                        break;
                    case "shot":
                        phone.screenshot(words[1]);
                        System.out.println("saved " + words[1]);
                        break;
                    case "quit":
                        drone.stop();
                        twitterService.stop();
                        signIn.stop();
                        return;
                    default:
                        System.out.println("unknown command");
                        continue;
                }
                phone.waitFor(300);
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            System.out.println(phone.describe());
            if (phone.foreground() == null) {
                break;
            }
        }
        drone.stop();
        twitterService.stop();
        signIn.stop();
    }
}
