/*
 * Robolectric tests of the text and media tools: marking listed words, reading text from a picked
 * and cropped picture, using a sample script, cutting a picture into three saved strips and mixing
 * two tones. Each test runs against a backend started in setUp, with a fresh logged-in user and
 * storage permissions granted. Tests that need membership set is_member on the server user and the
 * cached VIP flag together. Helpers write input files to the external cache dir, and the audio
 * checks call the ffmpeg command-line tool through run, so it must be on the path.
 */
package com.talrafen.doudi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.support.Screens;
import com.talrafen.doudi.support.Server;
import com.talrafen.doudi.utils.baseutil.SharePManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.Backend;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextToolsTest {
    private Backend backend;
    private Store.User user;

    @Before
    public void setUp() throws Exception {
        backend = Server.start();
        Server.playableMedia();
        user = Server.login(Server.freshPhone());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void listedWordsComeBackMarked() throws Exception {
        user.is_member = 1;
        SharePManager.setCachedVip(1);
        WordCheckActivity screen = Robolectric.buildActivity(WordCheckActivity.class).setup().get();
        EditText text = screen.findViewById(R.id.word_check_et);
        text.setText("全网最低价，品质绝对放心。");
        screen.findViewById(R.id.check_tv).performClick();
        // The wait needs a Spanned holding at least one colour span; a plain string or unmarked
        // text keeps the condition false.
        Server.await(() -> text.getText() instanceof Spanned && ((Spanned) text.getText()).getSpans(0, text.length(), ForegroundColorSpan.class).length > 0);
        Spanned marked = (Spanned) text.getText();
        // The characters stay unchanged; only spans are added.
        assertEquals("全网最低价，品质绝对放心。", marked.toString());
        ForegroundColorSpan[] spans = marked.getSpans(0, marked.length(), ForegroundColorSpan.class);
        // Two spans are expected, and the first must cover exactly the first four characters.
        assertEquals(2, spans.length);
        assertEquals("全网最低", marked.subSequence(marked.getSpanStart(spans[0]), marked.getSpanEnd(spans[0])).toString());
    }

    /** A white picture with the words printed on it in black, named with a space as pictures often are. */
    private static File printed(String words) throws Exception {
        // Text size 56 drawn with its baseline at y 100, 20 pixels in from the left edge of a 600
        // by 160 picture.
        Bitmap bitmap = Bitmap.createBitmap(600, 160, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(56);
        canvas.drawText(words, 20, 100, paint);
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "printed words.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on the encoder.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The picture-to-text screen with a printed picture picked and cropped. */
    private ActivityController<ImageWordActivity> croppedPicture(String words) throws Exception {
        user.is_member = 1;
        SharePManager.setCachedVip(1);
        // The crop is saved under DCIM, which every device has.
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM).mkdirs();
        // Returned as a controller so a caller can drive the lifecycle, as
        // textReadAfterLeavingIsDropped does.
        ActivityController<ImageWordActivity> controller = Robolectric.buildActivity(ImageWordActivity.class).setup();
        ImageWordActivity screen = controller.get();
        screen.findViewById(R.id.choose_file_lay).performClick();
        // Answers the picker with the printed file's URI; the screen is then expected to start the
        // crop screen for a result.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(printed(words))));
        Intent cropping = shadowOf(screen).getNextStartedActivityForResult().intent;
        ImageTxtCropActivity crop = Robolectric.buildActivity(ImageTxtCropActivity.class, cropping).setup().get();
        crop.findViewById(R.id.confirm_crop_tv).performClick();
        Server.await(crop::isFinishing);
        // The crop screen's own result code and intent are handed back to the picture screen, as a
        // real return would deliver them.
        shadowOf(screen).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        ImageView cropped = screen.findViewById(R.id.show_iv);
        // The picture must be showing before the controller is returned, so callers start from a
        // loaded image.
        Server.await(() -> cropped.getDrawable() != null);
        return controller;
    }

    @Test
    public void printedTextIsRead() throws Exception {
        ImageWordActivity screen = croppedPicture("HELLO 2026").get();
        screen.findViewById(R.id.tiqu_tv).performClick();
        EditText result = screen.findViewById(R.id.show_word_et);
        Server.await(() -> result.length() > 0);
        // Only containment is required, and the full text read is the failure message.
        assertTrue(result.getText().toString(), result.getText().toString().contains("HELLO 2026"));
    }

    @Test
    public void textReadAfterLeavingIsDropped() throws Exception {
        ActivityController<ImageWordActivity> controller = croppedPicture("HELLO 2026");
        EditText result = controller.get().findViewById(R.id.show_word_et);
        // Keeps the original handler so it can be wrapped now and put back in the finally block.
        Backend.Endpoint read = backend.endpoint("upLoadImage");
        AtomicBoolean answered = new AtomicBoolean();
        backend.register("upLoadImage", request -> {
            Backend.Reply reply = read.handle(request);
            // The flag is set once the real handler has built its reply but before that reply goes
            // back to the app, so the sleep afterwards leaves time for a late delivery.
            answered.set(true);
            return reply;
        });
        try {
            controller.get().findViewById(R.id.tiqu_tv).performClick();
            // The screen is torn down right after the request starts, before any reply can arrive.
            controller.pause().stop().destroy();
            Server.await(answered::get);
            Thread.sleep(500);
            Server.await(() -> true);
            // An empty field shows the late reply was not written into the destroyed screen.
            assertEquals("", result.getText().toString());
        } finally {
            backend.register("upLoadImage", read);
        }
    }

    @Test
    public void aSampleScriptIsUsedInMain() throws Exception {
        VoiceExpActivity screen = Robolectric.buildActivity(VoiceExpActivity.class).setup().get();
        androidx.recyclerview.widget.RecyclerView samples = screen.findViewById(R.id.activity_voice_list);
        Server.await(() -> samples.getAdapter() != null && samples.getAdapter().getItemCount() > 0);
        // RecyclerView makes no view holders until measured and laid out; the 1000 by 4000 bounds
        // leave room for the first row, whose holder would otherwise be null.
        samples.measure(0, 0);
        samples.layout(0, 0, 1000, 4000);
        samples.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.exp_use_tv).performClick();
        Intent main = shadowOf(screen).getNextStartedActivity();
        // The sample's script reaches the main screen as a serialized OneVoiceBean under
        // voice_model.
        com.talrafen.doudi.bean.OneVoiceBean voice = (com.talrafen.doudi.bean.OneVoiceBean) main.getSerializableExtra("voice_model");
        assertEquals("这款保温杯可以保温十二个小时，冬天出门带上它，随时都能喝到热水。", voice.getContent());
    }

    /** A picture of three colours side by side: red, green, blue. */
    private static File threeColours() throws Exception {
        // 300 by 200 split into three 100-pixel columns: red from x 0 to 100, green from 100 to
        // 200, blue from 200 to 300.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE};
        Paint paint = new Paint();
        for (int i = 0; i < 3; i++) {
            paint.setColor(colours[i]);
            canvas.drawRect(i * 100, 0, (i + 1) * 100, 200, paint);
        }
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "colours.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Which of red, green and blue a (JPEG-saved) pixel mostly is. */
    private static String colour(int pixel) {
        int r = Color.red(pixel), g = Color.green(pixel), b = Color.blue(pixel);
        // Red wins only when strictly above both others; otherwise green wins if above blue, and
        // blue takes every remaining case, ties included. For example, r 250, g 10, b 12 gives
        // red, while r 0, g 128, b 128 gives blue.
        return r > g && r > b ? "red" : g > b ? "green" : "blue";
    }

    /**
     * Saves the strips, catching the three pictures the gallery receives, in the order saved; the
     * gallery numbers its rows from 1 on.
     */
    private static Bitmap[] saveStrips(MakeLianActivity screen, int firstId) throws Exception {
        // Registers an output stream for EXTERNAL_CONTENT_URI plus firstId, firstId+1 and
        // firstId+2, so the bytes of each insert land in their own buffer; the second save in a
        // test passes 4 because the first used 1 to 3.
        org.robolectric.shadows.ShadowContentResolver resolver = shadowOf(screen.getContentResolver());
        java.io.ByteArrayOutputStream[] saved = new java.io.ByteArrayOutputStream[3];
        for (int i = 0; i < 3; i++) {
            saved[i] = new java.io.ByteArrayOutputStream();
            resolver.registerOutputStream(Uri.withAppendedPath(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    String.valueOf(firstId + i)), saved[i]);
        }
        screen.findViewById(R.id.sync_file_lian).performClick();
        // The wait ends when the third buffer has bytes; all three are then decoded as they stand.
        Server.await(() -> saved[2].size() > 0);
        Bitmap[] strips = new Bitmap[3];
        for (int i = 0; i < 3; i++) {
            byte[] bytes = saved[i].toByteArray();
            // A buffer that received no image bytes decodes to null.
            strips[i] = android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        return strips;
    }

    @Test
    public void aPictureIsSavedAsThreeStripsInOrderAndReversed() throws Exception {
        user.is_member = 1;
        SharePManager.setCachedVip(1);
        // The strip screen gets the picture's path as the image_path extra.
        Intent intent = new Intent().putExtra("image_path", threeColours().getPath());
        MakeLianActivity screen = Robolectric.buildActivity(MakeLianActivity.class, intent).setup().get();
        Bitmap[] normal = saveStrips(screen, 1);
        // Saved from the right strip to the left one.
        int[] expected = {Color.BLUE, Color.GREEN, Color.RED};
        for (int i = 0; i < 3; i++) {
            // Sampled at 3,3, inside each strip rather than on its edge, and compared through
            // colour() so small shifts from lossy saving do not matter.
            assertEquals(colour(expected[i]), colour(normal[i].getPixel(3, 3)));
        }
        screen.findViewById(R.id.pai_xu_tv).performClick();
        Bitmap[] reversed = saveStrips(screen, 4);
        // The same strips, numbered the other way: the outer two change, the middle keeps 2.
        assertEquals(colour(expected[0]), colour(reversed[0].getPixel(3, 3)));
        assertTrue(!normal[0].sameAs(reversed[0]) && normal[1].sameAs(reversed[1]) && !normal[2].sameAs(reversed[2]));
    }

    @Test
    public void twoTonesAreMixedIntoOneFile() throws Exception {
        File low = tone(440, "low.mp3");
        File high = tone(1000, "high.mp3");
        MusicMixActivity mix = Robolectric.buildActivity(MusicMixActivity.class).setup().get();
        for (File source : new File[]{low, high}) {
            // Each source button must start LocalMusicActivity for a result; the low tone goes to
            // the first slot and the high one to the second.
            mix.findViewById(source == low ? R.id.text_selectyuan1 : R.id.text_selectyuan2).performClick();
            Intent pick = shadowOf(mix).getNextStartedActivityForResult().intent;
            assertEquals(LocalMusicActivity.class.getName(), pick.getComponent().getClassName());
            int index = pick.getIntExtra("index", 0);
            // The result code is 102 plus the index extra the pick intent carries, 0 if absent; an
            // index of 1 gives 103.
            shadowOf(mix).receiveResult(pick, 102 + index, new Intent().putExtra("path", source.getPath()));
        }
        assertEquals(high.getPath(), ((TextView) mix.findViewById(R.id.text_yuan2)).getText().toString());
        for (int bar : new int[]{R.id.sb_audio_1, R.id.sb_audio_2}) {
            android.widget.SeekBar volume = mix.findViewById(bar);
            // Both volumes are set to their maximum, so neither tone is mixed at a reduced level.
            volume.setProgress(volume.getMax());
        }
        mix.findViewById(R.id.text_mix).performClick();
        File music = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC);
        Server.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("混音完成"));
        // Takes the first file in Music, so that directory is expected to hold only the mix.
        File out = music.listFiles()[0];
        // 0.01 in linear amplitude equals -40 dB, so each tone must come through above that level.
        assertTrue(energyAt(out, 440) > 0.01 && energyAt(out, 1000) > 0.01);
    }

    private static File tone(int hz, String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
        // Generates a two-second sine at the given frequency with ffmpeg's lavfi source; -y
        // overwrites an existing file and the extension in the name sets the format.
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "sine=frequency=" + hz + ":duration=2", file.getPath());
        return file;
    }

    /** The RMS level of the file after a narrow band-pass at the frequency. */
    private static double energyAt(File file, int hz) throws Exception {
        // Band-passes 40 Hz wide around the frequency, then astats reports the RMS level of what
        // passes; output goes to the null muxer so no file is written.
        String out = run("ffmpeg", "-i", file.getPath(), "-af", "bandpass=f=" + hz + ":width_type=h:w=40,astats=metadata=0",
                "-f", "null", "-");
        // The first match is used, and the whole output becomes the failure message when none is
        // found.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("RMS level dB: (-?[0-9.]+|-inf)").matcher(out);
        assertTrue(out, m.find());
        // Converts dB to linear amplitude as 10 to the power of dB over 20: -20 dB gives 0.1 and
        // -40 dB gives 0.01; silence reported as -inf counts as 0.
        return m.group(1).equals("-inf") ? 0 : Math.pow(10, Double.parseDouble(m.group(1)) / 20);
    }

    private static String run(String... command) throws Exception {
        // Standard error is merged in because ffmpeg prints its statistics there; the output is
        // read to the end before waitFor so a full pipe cannot stall the process.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        return out;
    }
}
