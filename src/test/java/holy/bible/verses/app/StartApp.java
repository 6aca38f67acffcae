/*
 * Launches the main screen and prints the book, chapter and each shown verse as number and text.
 * It then draws the whole window into a bitmap and writes it as a PNG. Native graphics mode makes
 * the drawing produce real pixels. Nothing is asserted.
 */
package holy.bible.verses.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import holy.bible.verses.app.activities.MainActivity;

/** Starts the app as a device would (mvn -q test -Dtest=StartApp): prints what the main screen
 *  shows and saves it as target/main-screen.png. */
@RunWith(ManifestProvidersRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
  @Test public void start() throws Exception {
    MainActivity main = Device.launch();
    System.out.println("Book: " + ((TextView) main.findViewById(R.id.tvBookVersion)).getText());
    System.out.println(((TextView) main.findViewById(R.id.tvChapter)).getText());
    ViewPager pager = main.findViewById(R.id.vPagerChapter);
    // Takes the pager child at the current item's index and its verse list.
    ListView verses = pager.getChildAt(pager.getCurrentItem()).findViewById(R.id.lvVerses);
    // Only rows the list has laid out are visited; rows without a verse text view are skipped.
    for (int i = 0; i < verses.getChildCount(); i++) {
      View row = verses.getChildAt(i);
      if (row.findViewById(R.id.tvVerse) != null)
        System.out.println(((TextView) row.findViewById(R.id.tvVerseNum)).getText() + " "
            + ((TextView) row.findViewById(R.id.tvVerse)).getText());
    }
    View root = main.getWindow().getDecorView();
    // The bitmap matches the decor view's laid-out size, with 8 bits for each of ARGB.
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
      // PNG is lossless, so the quality value of 100 has no effect.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screen saved: target/main-screen.png");
  }
}
