/*
 * Lets the user take a photo with the camera app or pick a JPEG from the gallery, shows it rotated
 * by its EXIF orientation and scaled to the width of a FixImageView where marks can be drawn, then
 * saves what the view draws as a JPEG and returns to the caller. A picker method starts an
 * external activity, onActivityResult records the chosen path in filePath, setImage waits one
 * second before calling doImage to decode and display the image, and saveBitmap writes the result
 * and finishes. The fields output, filePath, lastFileType and imagereference carry this state
 * between the callbacks, and output and filePath are written into the instance state so a
 * recreated activity can show the image again. imagereference, read from the launching intent,
 * picks which preference key receives the saved file name.
 */
package com.raltefen.fifili;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class LoveImageActivity extends Activity {
    /**
     * FileProvider authority used both when starting the camera and when reading its result;
     * getUriForFile throws if no provider with this authority is declared.
     */
    private static final String AUTHORITY = "com.raltefen.fifili.provider";
    /**
     * CAMERA_PIC_REQUEST and CONTENT_REQUEST share the value 1337, so the camera request started
     * with CONTENT_REQUEST is handled by the CAMERA_PIC_REQUEST case in onActivityResult.
     */
    private static final int CAMERA_PIC_REQUEST = 1337;
    private static final int GALLERY_INTENT_CALLED = 1234;
    private static final int VIDEO_CAPTURE = 101;
    private static final int CONTENT_REQUEST = 1337;
    public Uri outputFileUri;
    /**
     * Request code sent by chooseImage; its result path is resolved through ImageFilePath rather
     * than the media query.
     */
    private static final int GALLERY_KITKAT_INTENT_CALLED = 4321;
    public Uri fileUri;
    public MediaController mc;
    public VideoView vv;
    /**
     * Fixed name, so each camera capture replaces the previous one in files/photos.
     */
    private static final String FILENAME = "fificapture.jpeg";
    private static final String PHOTOS = "photos";
    /**
     * Camera target file; it is saved under EXTRA_FILENAME so a recreated activity can still find
     * the capture.
     */
    private File output = null;
    private static final String EXTRA_FILENAME =  "com.raltefen.fifili.EXTRA_FILENAME";
    public Button ibN;
    public Uri currImageURI;
    /**
     * Set to "IMAGE" by doImage and "VIDEO" by the video result; saveBitmap branches on it.
     */
    public String lastFileType;
    public Button ibC;
    public Button ibG;
    public Button ibV;
    public Button ibR;
    public FixImageView iv01;
    /**
     * Path of the image on screen; an empty string means nothing has been chosen and keeps the
     * Next button hidden.
     */
    public String filePath;
    public Bitmap image1;
    /**
     * "0" when no extras arrive; in saveBitmap, "1", "2" and "3" each select a preference key and
     * any other value writes none.
     */
    public String imagereference;
    public String returnfilepath;
    public ProgressBar pb;
    private Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fixsource);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        vv = findViewById(R.id.videoView1);
        mc = new MediaController(this);
        mc.setAnchorView(vv);
        vv.setMediaController(mc);
        // Icon font from assets, so the button texts render as glyphs.
        Typeface font = Typeface.createFromAsset( getAssets(), "fonts/fa-solid-900.ttf" );

        ibC = findViewById(R.id.ibCamera);
        ibG = findViewById(R.id.ibGallery);
        ibV = findViewById(R.id.ibVideo);
        ibR = findViewById(R.id.ibRefresh);
        ibC.setTypeface(font);
        ibG.setTypeface(font);
        ibV.setTypeface(font);
        ibR.setTypeface(font);
        ibR.setText(getString(R.string.fa_icon_refresh));

        ibN = findViewById(R.id.btn_send);
        iv01 = findViewById(R.id.iv01);
        pb = findViewById(R.id.pb);
        pb.setVisibility(View.GONE);
        ibR.setVisibility(View.GONE);
        vv.setVisibility(View.GONE);
        imagereference = "0";

        // Video capture stays disabled
        enableButtons();

        // Check if Extras for Image reference
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            imagereference = extras.getString("imagereference");
        }

        if (savedInstanceState != null) {
            // The activity was recreated, so restore the captured file and continue
            this.output = (File) savedInstanceState.getSerializable(EXTRA_FILENAME);
            this.filePath = (this.output != null) ? this.output.getPath() : "";
            Log.d(getString(R.string.TAG), "savedInstanceState via onCreate - Resume after Activity Return");
            if (this.filePath.length() > 0) {
                // Only the button is restored here; the image itself is redrawn in
                // onRestoreInstanceState, which runs after onCreate.
                ibN.setVisibility(View.VISIBLE);  // Enable Next button
            }
        }
        else{
            //  Set Current image to blank
            ibN.setVisibility(View.GONE);  // Disable Next button
            filePath = "";
            Log.d(getString(R.string.TAG), "savedInstanceState is NULL via onCreate - First Run");
            // Show helpful information on what this is for the first time
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.msg_loveimage_help_message))
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            //Do Nothing
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
        }
        // Asks for storage write access only if it is not already held; the outcome toggles the
        // picker buttons, and the library learns of it through onRequestPermissionsResult.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                enableButtons();
            }
            @Override
            public void onDenied(String permission) {
                Toast.makeText(LoveImageActivity.this, "FiFi requires permission to access your storage to save the pictures you take for your reports.  Please accept this permission request to continue.",Toast.LENGTH_SHORT).show();
                disableButtons();
            }
        });

        Log.d(getString(R.string.TAG),"filePath=" + this.filePath);
        System.gc();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Replaces the path derived from output in onCreate with the string saved in
        // onSaveInstanceState.
        this.filePath = savedInstanceState.getString("filePath");
        Log.d(getString(R.string.TAG), "savedInstanceState via OnRestoreInstanceState");
        Log.d(getString(R.string.TAG),"filePath=" + this.filePath);

        // If there's an image to display, then show it
        if(this.filePath.length()>0) {
            // The bitmap is not kept in the Bundle, so it is decoded again from the file.
            setImage();
            ibN.setVisibility(View.VISIBLE);  // Enable Next button
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(getString(R.string.TAG), "onSaveInstanceState Triggered");
        // The Bundle gets a key only for a non-null value.
        if (filePath != null) {
            outState.putString("filePath", filePath);
        }
        if (output != null) {
            outState.putSerializable(EXTRA_FILENAME, output);
        }
        Log.d(getString(R.string.TAG),"filePath=" + this.filePath);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the result to the permissions library so the callbacks given in onCreate run.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    public void doBack(View view) {
        // No setResult call, so the caller receives the default RESULT_CANCELED.
        finish();
    }


    /**
     * The video button is disabled and hidden in both states, so video capture cannot start from
     * here.
     */
    public void disableButtons() {
        ibC.setEnabled(false);
        ibG.setEnabled(false);
        ibV.setEnabled(false);
        ibV.setVisibility(View.GONE);
    }

    public void enableButtons() {
        ibC.setEnabled(true);
        ibG.setEnabled(true);
        ibV.setEnabled(false);
        ibV.setVisibility(View.GONE);
    }

    public void getCamera(View view) {
        // Check for File
        output = new File(new File(getFilesDir(), PHOTOS), FILENAME);
        if (output.exists()) {
            output.delete();
        } else {
            output.getParentFile().mkdirs();
        }

        Intent cameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes through a FileProvider content Uri, and the write grant flag
        // allows it to do so.
        cameraIntent.putExtra(
                MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(this, AUTHORITY, output));
        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(cameraIntent,
                    CONTENT_REQUEST);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(this, "No Camera Found",
                    Toast.LENGTH_LONG).show();
            // With no camera app to start, the user is told and the activity closes.
            finish();
        }
    }

    public void startVideoRecording(View view) {
        // The timestamp names the clip; fileUri is kept for the VIDEO_CAPTURE result and for
        // saveBitmap.
        String ts = String.valueOf(System.currentTimeMillis());
        File extstorage = getExternalFilesDir(Environment.DIRECTORY_PICTURES + File.separator + "FIFILI" + File.separator);
        extstorage.mkdirs();
        File file = new File(extstorage,ts + ".mp4");
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        fileUri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // Quality 0 asks for low quality, the size limit is in bytes and the duration limit is in
        // seconds.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 9884736L);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);  // 10 sec video length
        startActivityForResult(intent, VIDEO_CAPTURE);

    }

    public void chooseImage(View v){
        Intent intent = new Intent();
        // Only local JPEG content is offered.
        intent.setType("image/jpeg");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(intent, GALLERY_KITKAT_INTENT_CALLED);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(getString(R.string.TAG), "onActivityResult Code:" + resultCode + "  Request Code:" + requestCode);
        // Any result other than cancel shows Next before its case runs, even if the image later
        // fails to load.
        if (resultCode != RESULT_CANCELED) {
            ibN.setVisibility(View.VISIBLE);  // Enable Next button
            switch (requestCode) {
                case CAMERA_PIC_REQUEST:
                    Log.d(getString(R.string.TAG), "CAMERA PIC REQUEST RESPONSE");
                    // only handled if a good result returned
                    try {
                        // Tries the media query on the provider Uri first; on any exception the
                        // path of output is used directly.
                        this.currImageURI = FileProvider.getUriForFile(
                                this,
                                AUTHORITY,
                                output
                        );
                        this.filePath=getRealPathFromURI(this.currImageURI);
                    }
                    catch(Exception e){
                        Log.e(getString(R.string.TAG), e.toString());
                        this.filePath=output.getPath();
                    }
                    // Clears old marks before the new image loads.
                    imageReset(null);
                    setImage();
                    break;
                case VIDEO_CAPTURE:
                    Log.d(getString(R.string.TAG), "VIDEO CAPTURE RESPONSE");
                    // Swaps the image view for the video view; seekTo(100) moves 100 ms into the
                    // clip so a frame shows.
                    iv01.setVisibility(View.GONE);
                    ibR.setVisibility(View.GONE);
                    vv.setVisibility(View.VISIBLE);
                    vv.setVideoURI(fileUri);
                    vv.seekTo(100);
                    lastFileType = "VIDEO";
                    break;
                case GALLERY_INTENT_CALLED:
                    Log.d(getString(R.string.TAG), "GALLERY INTENT RESPONSE");
                    if (data != null) {
                        imageReset(null);
                        this.filePath=getRealPathFromURI(data.getData());
                        Log.i(getString(R.string.TAG), this.filePath);
                        setImage();
                    }
                    break;
                case GALLERY_KITKAT_INTENT_CALLED:
                    Log.d(getString(R.string.TAG), "KITKAT GALLERY INTENT RESPONSE");
                    // Unlike the camera case, imageReset is not called, but doImage clears the
                    // marker list once the image has decoded.
                    Uri selectedImageUri = data.getData();
                    String selectedImagePath = ImageFilePath.getPath(getApplicationContext(), selectedImageUri);
                    Log.d("Image File Path", "" + selectedImagePath);
                    this.filePath = selectedImagePath;
                    Log.i(getString(R.string.TAG), this.filePath);
                    setImage();
                    break;
            }
        }
        else{
            // Any cancelled request reports its result code, for example 0 for RESULT_CANCELED.
            Toast.makeText(this, "Action cancelled - " + resultCode,
                    Toast.LENGTH_LONG).show();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void setImage() {
        // First show progress bar to user for 1 sec to give UI response
        pb.setVisibility(View.VISIBLE);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                doImage();
                pb.setVisibility(View.GONE);
            }
        }, 1000);
    }

    public void doImage() {
        Log.i(getString(R.string.TAG),"SetImage: "+this.filePath);
        Log.i(getString(R.string.TAG), "Output: " + this.output);
        this.lastFileType="IMAGE";
        vv.setVisibility(View.GONE);
        iv01.setVisibility(View.VISIBLE);

        System.gc();
        this.image1 = null;
        try {
                // Read exif data
                ExifInterface exif = new ExifInterface(this.filePath);
                // Only the three pure rotations map to degrees; any other EXIF value, mirrored
                // ones included, leaves 0 and no rotation.
                int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                int rotationInDegrees = 0;

                // Determine how much image needs to be rotated
                if (rotation == ExifInterface.ORIENTATION_ROTATE_90) {rotationInDegrees = 90;}
                else if (rotation == ExifInterface.ORIENTATION_ROTATE_180) {rotationInDegrees = 180;}
                else if (rotation == ExifInterface.ORIENTATION_ROTATE_270) {rotationInDegrees = 270;}

                // Rotation matrix
                Matrix matrix = new Matrix();
                matrix.postRotate(rotationInDegrees);

                //subsampling
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes each side at a quarter, so a 4000x3000 photo becomes 1000x750, a
                // sixteenth of the pixels.
                options.inSampleSize = 4;
                options.inPurgeable = true;

                //This is the original image
                FileInputStream fs = new FileInputStream(filePath);
                this.image1 = BitmapFactory.decodeStream(fs, null, options);
                fs.close();

                // If image needs rotating, do it now.
                if (rotationInDegrees > 0) {
                    Log.d(getString(R.string.TAG), "Rotating Image - EXIF reports angle=" + rotationInDegrees);
                    // A 90 or 270 degree turn swaps the sides, for example 1000x750 becomes
                    // 750x1000, before the scaling below.
                    this.image1 = Bitmap.createBitmap(image1, 0, 0, image1.getWidth(), image1.getHeight(), matrix, true);
                }
        }
        catch (FileNotFoundException e) {
            Log.d(getString(R.string.TAG),"FileNotFoundException Triggered");
            e.printStackTrace();
        }
        catch (IOException e) {
            Log.d(getString(R.string.TAG), "IOException Triggered");
            e.printStackTrace();
        }
        catch (Exception e) {
            Log.d(getString(R.string.TAG), "General Exception Triggered");
            e.printStackTrace();
        }
        // A file that could not be opened or decoded leaves no image to show.
        if (this.image1 == null) {
            Toast.makeText(this, "An error occured. Please try again later.", Toast.LENGTH_SHORT).show();
            return;
        }


        // Find the current width and work it out
        int currentwidth = iv01.getWidth();
        int originalwidth = this.image1.getWidth();
        int originalheight = this.image1.getHeight();
        float ratio = (float) currentwidth / (float) originalwidth;
        int newheight = Math.round(originalheight * ratio);

        // New params replace the old ones, then width and height are overridden with the pixel
        // values computed above.
        iv01.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT) );
        iv01.getLayoutParams().width = currentwidth;
        iv01.getLayoutParams().height = newheight;
        // Marks drawn on the previous image are discarded.
        iv01.resetList(); // Reset marker list
        // The bitmap is shown as the view's background drawable.
        iv01.setBackgroundDrawable(new BitmapDrawable(this.getResources(), this.image1));
        iv01.setVisibility(View.VISIBLE);
        ibR.setVisibility(View.VISIBLE);
        // Drops the field's reference; the drawable still holds the bitmap.
        this.image1=null;
        System.gc();
        Toast.makeText(this, "To highlight a particular part of the photograph, use your finger to draw a circle around it.\n\n" +
                "Note: the preview image may be slightly distorted.",
                Toast.LENGTH_LONG).show();

    }

    // Method for Getting the real path of the image from URI
    public String getRealPathFromURI(final Uri contentUri) {
        // Queries the content Uri for its DATA column and returns the path in the first row;
        // managedQuery ties the cursor to the activity lifecycle.
        final String[] proj = {MediaStore.Images.Media.DATA};
        final Cursor cursor = managedQuery(contentUri, proj,
                null, null, null);
        final int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    public void imageReset(View v){
        iv01.resetList();
    }

    public void saveBitmap(View view) {
        // The saved picture is the view's drawing cache, so it holds what the view draws, at view
        // size rather than the source resolution.
        if(this.lastFileType.equalsIgnoreCase("IMAGE")) {
            String ts = String.valueOf(System.currentTimeMillis());
            iv01.buildDrawingCache();
            Bitmap bm = iv01.getDrawingCache();
            FileOutputStream out=null;
            this.outputFileUri=null;
            File extstorage=null;
            File file=null;
            try {
                // Writes to the app's external Pictures/FIFILI folder under a timestamp name; any
                // failure here stops before anything is stored.
                extstorage = getExternalFilesDir(Environment.DIRECTORY_PICTURES + File.separator+ "FIFILI" + File.separator);
                extstorage.mkdirs();
                file = new File(extstorage, ts + ".jpg");
                this.outputFileUri = Uri.fromFile(file);
                out = new FileOutputStream(file);
            } catch (Exception e) {
                Toast.makeText(this,  "An error occured. Please try again later.", Toast.LENGTH_SHORT).show();
                Log.d("FiFi", "Error: "+ e.toString());
                return;
            }
            try {
                // JPEG at quality 95.
                bm.compress(Bitmap.CompressFormat.JPEG, 95, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                // Nothing is stored or returned for a file that was not written.
                Toast.makeText(this,  "An error occured. Please try again later.", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // Asks the media scanner to index the new file; a failure is ignored because the
                // file is already written.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(Uri.fromFile(file));
                sendBroadcast(mediaScanIntent);
            } catch (Exception e) {
            }
            // Only the file name is stored for an image, while the video branch stores the full
            // file Uri string.
            this.returnfilepath = "" + ts + ".jpg";
        }
        else{
            // For video, return the file URI
            this.returnfilepath = this.fileUri.toString();
        }
        Log.d(getString(R.string.TAG), "returnfilepath - LOVE IT:"+this.returnfilepath);

        // Set Preferences based on which image has been altered.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        // Each reference number has its own key; the caller reads the path back from the default
        // preferences.
        if (imagereference.equalsIgnoreCase("1")){
            editor.putString("LoveIt1ImagePath1", this.returnfilepath);
        }
        else if (imagereference.equalsIgnoreCase("2")){
            editor.putString("LoveIt1ImagePath2", this.returnfilepath);
        }
        else if (imagereference.equalsIgnoreCase("3")){
            editor.putString("LoveIt1ImagePath3", this.returnfilepath);
        }
        // commit writes synchronously, so the value is stored before finish returns control to the
        // caller.
        editor.commit();

        Intent intent = new Intent();
        // The caller gets RESULT_OK with the extra "result" set to 1.
        intent.putExtra("result", 1);
        setResult(RESULT_OK,intent);
        finish();

    }

}
