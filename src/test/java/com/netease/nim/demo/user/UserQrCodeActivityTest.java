/*
 * Checks that the user's QR screen shows the nickname, "ID:" plus the account, the girl icon for
 * gender 2, and a QR code whose text is the invite link with `user=<account>`, the same form the
 * scanner accepts. The code is read back by decoding the image view's bitmap with ZXing, and the
 * test polls until a readable code appears.
 */
package com.netease.nim.demo.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.netease.nim.demo.AppTestBase;
import com.netease.nim.demo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import standin.im.ImCloud;

/**
 * Native graphics mode draws real pixels into bitmaps; the QR bitmap has to hold them to be
 * decoded.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserQrCodeActivityTest extends AppTestBase {

    /** The text of the QR code the view shows, or null while it shows none. */
    private static String qrText(ImageView view) {
        Drawable drawable = view.getDrawable();
        // Until the code is drawn the view may hold no bitmap, which counts as no code.
        if (!(drawable instanceof BitmapDrawable)) return null;
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // One ARGB int per pixel, filled row by row with the bitmap width as the stride; a 200x200
        // bitmap needs 40000 entries.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The pixels become a luminance source, are binarised and handed to the QR reader; any
        // decode failure means no readable code yet and gives null.
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        } catch (Exception notAQrCode) {
            return null;
        }
    }

    @Test
    public void showsMyInviteQrCodeNameIdAndSex() {
        ImCloud.user(me.account).gender = 2;
        Activity activity = Robolectric.buildActivity(UserQrCodeActivity.class).setup().get();
        assertEquals("小明", ((TextView) activity.findViewById(R.id.my_nickname_tv)).getText().toString());
        assertEquals("ID:" + me.account, ((TextView) activity.findViewById(R.id.my_number_tv)).getText().toString());
        ImageView sex = activity.findViewById(R.id.my_sex_iv);
        assertEquals(R.drawable.girl, shadowOf(sex.getDrawable()).getCreatedFromResId());
        ImageView qr = activity.findViewById(R.id.qr_code_iv);
        // The code is drawn later than the screen is built, so the test waits until it decodes
        // before comparing its text.
        waitFor(() -> qrText(qr) != null);
        assertEquals("http://app.example/shareto?user=" + me.account, qrText(qr));
    }
}
