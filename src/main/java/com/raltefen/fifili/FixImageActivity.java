package com.raltefen.fifili;

import android.Manifest;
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
import java.io.OutputStream;

/**
 * Screen for taking or choosing a photo (or recording a short video) and drawing on it. It saves
 * the result and stores its name in shared preferences under the slot given by imagereference.
 */
public class FixImageActivity extends Activity {

    /**
     * Must match the authority of this app's FileProvider, or getUriForFile fails for the capture
     * file.
     */
    private static final String AUTHORITY = "com.raltefen.fifili.provider";
    /**
     * Bundle key under which the camera capture file survives activity recreation.
     */
    private static final String EXTRA_FILENAME = "com.raltefen.fifili.EXTRA_FILENAME";
    /**
     * The camera always writes to this one fixed file, so each new capture replaces the previous
     * one.
     */
    private static final String FILENAME = "fificapture.jpeg";
    private static final String PHOTOS = "photos";

    //Declare the private vars
    private static final int GALLERY_INTENT_CALLED = 1234;
    /**
     * chooseImage starts the picker with this code, so picked images arrive in this case of
     * onActivityResult.
     */
    private static final int GALLERY_KITKAT_INTENT_CALLED = 4321;
    private static final int CAMERA_PIC_REQUEST = 1337;
    /**
     * Has the same value as CAMERA_PIC_REQUEST. getCamera starts the camera with this constant and
     * onActivityResult switches on it.
     */
    private static final int CONTENT_REQUEST = 1337;
    private static final int VIDEO_CAPTURE = 101;
    public Uri currImageURI;
    public Uri fileUri;
    public String imagereference;
    public Button ibC;
    public Button ibG;
    public Button ibN;
    public Button ibR;
    public Button ibV;
    public String filePath;
    public Bitmap image1;
    public FixImageView iv01;
    public Uri outputFileUri;
    public String returnfilepath;
    public String lastFileType;

    public MediaController mc;

    public ProgressBar pb;
    private Handler mHandler = new Handler();
    public VideoView vv;
    /**
     * Camera capture target. It is null until getCamera runs and is restored from saved state on
     * recreation.
     */
    private File output = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fixsource);

        //Init Video Viewer to show default video
        vv = findViewById(R.id.videoView1);
        mc = new MediaController(this);
        mc.setAnchorView(vv);
        vv.setMediaController(mc);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Load FontAwesome and initialize default buttons
        Typeface fontAwesomeFont;
        fontAwesomeFont = Typeface.createFromAsset(getAssets(), "fonts/fa-solid-900.ttf");
        ibC = findViewById(R.id.ibCamera);
        ibG = findViewById(R.id.ibGallery);
        ibV = findViewById(R.id.ibVideo);
        ibR = findViewById(R.id.ibRefresh);
        ibC.setTypeface(fontAwesomeFont);
        ibG.setTypeface(fontAwesomeFont);
        ibV.setTypeface(fontAwesomeFont);
        ibR.setTypeface(fontAwesomeFont);
        ibR.setText(getString(R.string.fa_icon_refresh));

        //Init save image button, not visible until image chosen
        ibN = findViewById(R.id.btn_send);

        //Init imageview
        iv01 = findViewById(R.id.iv01);

        //Init progress spinner & hide
        pb = findViewById(R.id.pb);
        pb.setVisibility(View.GONE);

        //Set Refresh button & video invisible
        ibR.setVisibility(View.GONE);
        vv.setVisibility(View.GONE);

        //Set the image reference number to 0
        // 1 = Hazard 1 Image 1
        // 2 = Hazard 1 Image 2
        // 3 = Hazard 1 image 3
        imagereference = "0";

        //Enable main buttons
        enableButtons();

        //Collect extras from the intent
        Bundle extrabundle = getIntent().getExtras();

        //Use the image slot reference if one was passed in
        if (extrabundle != null) {
            // Replaces the default "0". Only "1", "2" or "3" make saveBitmap store a path; any
            // other value stores nothing.
            imagereference = extrabundle.getString("imagereference");
        }

        //IF PREVIOUS INSTANCE STATE EXISTS, INIT IMAGE FILEPATH AND SHOW
        if (savedInstanceState != null) {
            //If there is a previous instance, the activity is being recreated
            output = (File) savedInstanceState.getSerializable(EXTRA_FILENAME);
            // Uses an empty string rather than null, so the length check below never sees null.
            filePath = (output != null) ? output.getPath() : "";
            Log.d(getString(R.string.TAG),"savedInstanceState via onCreate - Resume after Activity Return");
            // A restored capture file means an image is ready to save. The image itself is redrawn
            // by onRestoreInstanceState.
            if (filePath.length()>0){
                ibN.setVisibility(View.VISIBLE);
            }
        } else {
            //If the previous instance is empty, it should be a first run
            filePath = "";
            ibN.setVisibility(View.GONE);
            Log.d(getString(R.string.TAG),"savedInstanceState is NULL via onCreate - First Run");

            //Set up a help message to display on first run until user hits OK
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.msg_fiximage_help_message))
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //Do nothing with the warning
                        }
                    });
            AlertDialog alert = builder.create();
            // The help dialog is shown only on first creation, not after recreation.
            alert.show();

        }

        //Request the storage permission at runtime
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                enableButtons();
            }

            @Override
            public void onDenied(String permission) {
                Toast.makeText(FixImageActivity.this, "FiFi requires permission to access your storage to save the pictures you take for your reports.  Please accept this permission request to continue.", Toast.LENGTH_SHORT).show();
                disableButtons();

            }
        });

        Log.d(getString(R.string.TAG),"filePath=" + filePath);

        System.gc();
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate on recreation and reads the key written by onSaveInstanceState.
        filePath = savedInstanceState.getString("filePath");
        Log.d(getString(R.string.TAG),"savedInstanceState via OnRestoreInstanceState");
        Log.d(getString(R.string.TAG),"filePath=" + filePath);
        if (filePath.length()>0) {

                setImage();
                ibN.setVisibility(View.VISIBLE);


        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        Log.d(getString(R.string.TAG),"onSaveInstanceState Triggered");

        // The path and the capture file are saved under separate keys. The path is read back here,
        // the file in onCreate.
        if(filePath!=null) {
            savedInstanceState.putString("filePath", filePath);
        }
        if (output != null) {
            savedInstanceState.putSerializable(EXTRA_FILENAME, output);
        }
        Log.d(getString(R.string.TAG),"filePath=" + filePath);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    public void doBack(View v) {
        finish();
    }


    /**
     * The video button stays disabled and hidden in both states.
     */
    public void disableButtons(){
        ibC.setEnabled(false);
        ibG.setEnabled(false);
        ibV.setEnabled(false);
        ibV.setVisibility(View.GONE);
    }

    public void enableButtons(){
        ibC.setEnabled(true);
        ibG.setEnabled(true);
        ibV.setEnabled(false);
        ibV.setVisibility(View.GONE);

    }

    /**
     * Starts the camera writing straight into the fixed capture file in internal storage.
     */
    public void getCamera(View view) {

        output = new File(new File(getFilesDir(), PHOTOS), FILENAME);
        // Removes any earlier capture. When there is none, the photos directory may not exist yet,
        // so it is created.
        if (output.exists()) {
            output.delete();
        } else {
            output.getParentFile().mkdirs();
        }

        //Set the camera parameters to save to the capture file
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = FileProvider.getUriForFile(FixImageActivity.this,
                AUTHORITY, output);

        // The camera app cannot reach internal storage by path, so it gets a content URI instead.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        // Without this grant the camera app cannot write to the content URI.
        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        try {
            //Call back to onActivityResult after capture
            startActivityForResult(cameraIntent, CONTENT_REQUEST);
        } catch (ActivityNotFoundException e) {
            //Display Message if No Camera Found
            Toast.makeText(this, "No Camera Found", Toast.LENGTH_LONG).show();
            // With no camera app installed, the screen is closed.
            finish();
        }

    }

    /** Record a video into a timestamped file */

    public void startVideoRecording(View view) {
        // The millisecond timestamp gives each recording its own file name.
        String timeStamp = String.valueOf(System.currentTimeMillis());
        //Build up the filename
        File extstorage = getExternalFilesDir(Environment.DIRECTORY_PICTURES + File.separator + "FIFILI" + File.separator);
        extstorage.mkdirs();
        File file = new File(extstorage, timeStamp + ".mp4");
        //Set the video capture parameters to save to the timestamped .mp4 file
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // This is a plain file URI, unlike the content URI used for photos, and no grant flag is
        // added.
        fileUri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // The size limit is in bytes, 9884736 being roughly 9.4 MiB. The duration limit is 10
        // seconds.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 9884736L);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
        // start the video capture Intent
        startActivityForResult(intent, VIDEO_CAPTURE);
    }

    /**
     * Only local JPEGs are offered. The result comes back under GALLERY_KITKAT_INTENT_CALLED.
     */
    public void chooseImage(View v) {

        Intent intent = new Intent();
        intent.setType("image/jpeg");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);// retrieve data on return
        startActivityForResult(intent, GALLERY_KITKAT_INTENT_CALLED);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d(getString(R.string.TAG),"onActivityResult Code:" + resultCode + "  Request Code:" + requestCode);
        // Any result other than cancelled counts as success, including custom result codes.
        if (resultCode != RESULT_CANCELED) {

            //Enable the save image button
            ibN.setVisibility(View.VISIBLE);

            // Check which request we're responding to
            switch (requestCode) {
                // TAKE PHOTO AND GET IMAGE PATH
                case CONTENT_REQUEST:
                    Log.d(getString(R.string.TAG),"CAMERA PIC REQUEST RESPONSE");

                    try {
                        // The path lookup throws if the provider cannot answer the DATA column.
                        // Any failure falls back to the capture file's own path.
                        currImageURI = FileProvider.getUriForFile(FixImageActivity.this,
                                AUTHORITY, output);

                        filePath = getRealPathFromURI(currImageURI);
                    } catch (Exception e) {
                        Log.e(getString(R.string.TAG),e.toString());
                        filePath = output.getPath();
                    }
                    // Clears drawings made on the previous image before the new one loads.
                    imageReset(null);
                    setImage();

                    break;

                case VIDEO_CAPTURE:
                    Log.d(getString(R.string.TAG),"VIDEO CAPTURE RESPONSE");
                    iv01.setVisibility(View.GONE);
                    ibR.setVisibility(View.GONE);
                    vv.setVisibility(View.VISIBLE);
                    vv.setVideoURI(fileUri);
                    vv.seekTo(100);
                    // lastFileType decides whether saveBitmap writes the drawing or returns the
                    // video URI.
                    lastFileType = "VIDEO";
                    break;


                //-------------------------------------------------------------------------------//
                //-----------------------------GET IMAGE FROM GALLERY-----------------------------//
                //-------------------------------------------------------------------------------//
                case GALLERY_INTENT_CALLED:
                    Log.d(getString(R.string.TAG),"GALLERY INTENT RESPONSE");

                    if (null != intent) {

                        imageReset(null);
                        Uri chosenImageUri = intent.getData();
                        filePath = getRealPathFromURI(chosenImageUri); // from Gallery
                        Log.i(getString(R.string.TAG),filePath);
                        setImage();

                    }
                    break;

                // NEW METHOD GRABS JPEGS ON KITKAT
                case GALLERY_KITKAT_INTENT_CALLED:
                    Log.d(getString(R.string.TAG),"KITKAT GALLERY INTENT RESPONSE");
                    Uri uri = intent.getData();
                    // doImage opens the file by path for EXIF and decoding, so the picked URI must
                    // become a path here.
                    filePath = ImageFilePath.getPath(getApplicationContext(), uri);
                    Log.d("Image File Path", "" + filePath);

                    Log.i(getString(R.string.TAG),filePath); // should print correct path to folder
                    setImage();
                    break;

            }
        } else {
            Toast.makeText(FixImageActivity.this,"Action cancelled - " + resultCode,Toast.LENGTH_LONG).show();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }


    /**
     * Runs doImage one second later on the main thread through mHandler, with the spinner covering
     * the wait.
     */
    public void setImage() {

        //Show the progress bar
        pb.setVisibility(View.VISIBLE);

        //Load the image after a short delay
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                doImage();
                //Hide the progress bar
                pb.setVisibility(View.GONE);
            }
        }, 1000L);

    }

    /**
     * Decodes filePath at reduced size and rotates it by its EXIF tag. It then sizes the view to
     * the image's aspect ratio and sets the image as the view's background.
     */
    public void doImage() {
        Log.i(getString(R.string.TAG),"SetImage: " + filePath);
        Log.i(getString(R.string.TAG),"Output: " + output);

        lastFileType = "IMAGE";

        vv.setVisibility(View.GONE);
        iv01.setVisibility(View.VISIBLE);

        System.gc();
        image1 = null;

        try {

            // EXIF orientation of the image
            int orientation;

            //Create a new ExifInterface and set the filepath to the filePath
            ExifInterface exif = new ExifInterface(filePath);
            //Read the orientation and return Normal if none discovered.
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the 90, 180 and 270 tags are mapped. Mirrored orientations or a missing tag
            // leave the rotation at 0.
            int rotation = 0;

            //Set the angle of rotation if the image is oriented differently
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotation = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotation = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotation = 270;
            }

            //Create the matrix and rotate it
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);

            //Shrink the bitmap so it will fit into display properly
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 4 keeps every fourth pixel each way. For example, 4000x3000 decodes
            // as 1000x750, using a sixteenth of the memory.
            options.inSampleSize = 4;
            options.inPurgeable = true;

            //Try to decode the image from file path
            FileInputStream is = new FileInputStream(filePath);
            image1 = BitmapFactory.decodeStream(is, null, options);
            //Close off the is
            is.close();

            //If the angle is to be rotated
            if (rotation > 0) {
                Log.d(getString(R.string.TAG),"Rotating Image - EXIF reports angle=" + rotation);
                // A 90 or 270 rotation swaps width and height, e.g. 1000x750 becomes 750x1000. The
                // sizing below uses the rotated bitmap.
                image1 = Bitmap.createBitmap(image1, 0, 0, image1.getWidth(), image1.getHeight(), matrix, true);
            }

        } catch (FileNotFoundException e) {
            Log.d(getString(R.string.TAG),"FileNotFoundException Triggered");
            e.printStackTrace();
        } catch (IOException e) {
            Log.d(getString(R.string.TAG),"IOException Triggered");
            e.printStackTrace();
        } catch (Exception e) {
            Log.d(getString(R.string.TAG),"General Exception Triggered");
            e.printStackTrace();
        }
        // A file that could not be opened or decoded leaves no image to show.
        if (image1 == null) {
            Toast.makeText(this, "An error occured. Please try again later.", Toast.LENGTH_SHORT).show();
            return;
        }

        //Determine image width/height ratio for resizing imagview
        int iv_w = iv01.getWidth();
        int bmWidth = image1.getWidth();
        float xScale = (((float) iv_w) / bmWidth);
        int newHeight = Math.round(image1.getHeight() * xScale);

        //Resize imageview to suit bitmap
        iv01.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        iv01.getLayoutParams().width = iv_w;
        iv01.getLayoutParams().height = newHeight;

        //Reset the drawing list on imageview
        iv01.resetList();

        //Set the drawable
        iv01.setBackgroundDrawable(new BitmapDrawable(getResources(), image1));

        //Set the imageview visibility
        iv01.setVisibility(View.VISIBLE);

        //Show the Reset button
        ibR.setVisibility(View.VISIBLE);

        //Clear the image and reclaim the memory
        image1 = null;
        System.gc();

        Toast.makeText(FixImageActivity.this,
                "To highlight a particular part of the photograph, use your finger to draw a circle around it.\n\nNote: the preview image may be slightly distorted.", Toast.LENGTH_LONG).show();
    }

    /**
     * Returns the DATA column of the first row for the URI. getColumnIndexOrThrow throws when the
     * provider lacks that column. managedQuery ties the cursor's lifetime to this activity.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);

    }

    public void imageReset(View view) {
        iv01.resetList();
    }

    /**
     * Saves the drawn-on image as a timestamped JPEG, or keeps the video URI for video. It stores
     * the result for the imagereference slot and finishes with RESULT_OK.
     */
    public void saveBitmap(View v) {


        if (lastFileType.equalsIgnoreCase("IMAGE")) {
            String timeStamp = String.valueOf(System.currentTimeMillis());
            // Take a cooresponding screenshot with
            //imageview/canvas drawing included
            iv01.buildDrawingCache();
            // Get the cache into a bitmap
            Bitmap cachedBitmap = iv01.getDrawingCache();
            File file = null;
            // Open the FileOutputStream
            OutputStream outStream = null;
            outputFileUri = null;
            try {
                //Extract the storage path for external storage
                File extstorage = getExternalFilesDir(Environment.DIRECTORY_PICTURES + File.separator + "FIFILI" + File.separator);
                extstorage.mkdirs();
                file = new File(extstorage, timeStamp + ".jpg");
                outputFileUri = Uri.fromFile(file);
                outStream = new FileOutputStream(file);

            } catch (Exception e) {
                Toast.makeText(this, "An error occured. Please try again later.", Toast.LENGTH_SHORT).show();
                Log.d("FiFi", "Error: " + e.toString());
                return;
            }

            // Write screenshot image as a jpeg
            try {
                cachedBitmap.compress(Bitmap.CompressFormat.JPEG, 95, outStream);
                // Flush the stream
                outStream.flush();
                // Close the stream
                outStream.close();
            } catch (Exception e) {
                // Nothing is stored or returned for a file that was not written.
                Toast.makeText(this, "An error occured. Please try again later.", Toast.LENGTH_SHORT).show();
                return;
            }

            // Automatically add the image to the Image Gallery on Android platforms
            try {
                // The media scan broadcast lets the gallery list the new file.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(Uri.fromFile(file));
                sendBroadcast(mediaScanIntent);
            } catch (Exception ignored) {
            }

            // Set string for returnfilepath only (drops directory) for onActivityResult
            returnfilepath = (timeStamp + ".jpg");

        } else {
            // Video stores the full URI string, while images store only the file name, so readers
            // of these preferences get either form.
            returnfilepath = fileUri.toString();
        }

        Log.d(getString(R.string.TAG),"returnfilepath - FIX IT:" + returnfilepath);

        //Now save the path inside the shared prefs so that the editbox can load up the file automatically
        // Get instance of Preferences
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Initialize Editor
        final SharedPreferences.Editor edit = preferences.edit();
        //Write the filelocation to the appropriate preference variable

        if (imagereference.equalsIgnoreCase("1")) {
            // Only slots "1" to "3" are written. Other values leave the preferences unchanged, but
            // the activity still finishes with RESULT_OK.
            edit.putString("Hazard1ImagePath1", returnfilepath);
        } else if (imagereference.equalsIgnoreCase("2")) {
            edit.putString("Hazard1ImagePath2", returnfilepath);
        } else if (imagereference.equalsIgnoreCase("3")) {
            edit.putString("Hazard1ImagePath3", returnfilepath);
        }


        // Apply to shared preferences and finish activity
        edit.commit();

        Intent iresult = new Intent();
        iresult.putExtra("result", 1);
        setResult(RESULT_OK, iresult);
        finish();

    }

}
