// Test-scope helper of the print-service stand-ins: writes each printed bitmap as a PNG under
// target/receipts/ so a person can look at the receipt.
package standin;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

final class ReceiptFiles {
    private static final AtomicInteger COUNT = new AtomicInteger();

    private ReceiptFiles() {
    }

    static Bitmap keep(String printer, Bitmap printed) {
        Bitmap copy = printed.copy(Bitmap.Config.ARGB_8888, false);
        File dir = new File("target/receipts");
        dir.mkdirs();
        File file = new File(dir, printer + "-" + COUNT.incrementAndGet() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            copy.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
        return copy;
    }
}
