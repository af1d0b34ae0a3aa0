/*
 * Shows a summary screen of cached scan results, with one card per file category. Each card's text
 * gives that category's count and usually its size, and there are running totals for the seven
 * file types and for the "others" group. onResume queries FileDbHelper again every time the screen
 * comes to the front, so counts reflect anything removed in the detail screen. A card click opens
 * CleanStorageActivity for that category and passes along the card's current text.
 */
package com.rensario.apptosd.activities.CleanStorage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.card.MaterialCardView;

import app.to.sdcard.pro.R;
import app.base.BaseActivity;
import app.base.SizeFormatter;
import db.FileDbHelper;

import java.util.Locale;

/**
 * The activity itself is the click listener for all ten cards, and it tells them apart by view id.
 */
public class CleanStorageResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each info text is rewritten in onResume and read back in onClick as the subtitle for the
     * detail screen.
     */
    public TextView audioInfoText, videoInfoText, imageInfoText, documentInfoText, compressedInfoText,
            apkInfoText, unknownInfoText, duplicateInfoText, emptyFoldersInfoText, emptyFilesInfoText,
            filesTotalInfoText, othersTotalInfoText;

    public MaterialCardView audioCard, videoCard, imageCard, documentCard, compressedCard, apkCard,
            unknownCard, duplicateCard, emptyFoldersCard, emptyFilesCard;

    public FileDbHelper fileCache;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_storage_result);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The subtitle comes from the "storages" extra given by whoever started this screen.
        toolbar.setSubtitle(getIntent().getStringExtra("storages"));

        // The same FileDbHelper singleton that CleanStorageActivity uses, so both screens read one
        // cache.
        fileCache = FileDbHelper.getInstance(this);

        apkInfoText = findViewById(R.id.tvApkInfo);
        audioInfoText = findViewById(R.id.tvAudioInfo);
        compressedInfoText = findViewById(R.id.tvCompressedInfo);
        documentInfoText = findViewById(R.id.tvDocumentInfo);
        imageInfoText = findViewById(R.id.tvImageInfo);
        videoInfoText = findViewById(R.id.tvVideoInfo);
        unknownInfoText = findViewById(R.id.tvUnknownInfo);
        filesTotalInfoText = findViewById(R.id.tvFilesTotalInfo);

        duplicateInfoText = findViewById(R.id.tvDuplicateInfo);
        emptyFoldersInfoText = findViewById(R.id.tvEmptyFoldersInfo);
        emptyFilesInfoText = findViewById(R.id.tvEmptyFilesInfo);
        othersTotalInfoText = findViewById(R.id.tvOthersTotalInfo);

        apkCard = findViewById(R.id.mcvApk);
        audioCard = findViewById(R.id.mcvAudio);
        compressedCard = findViewById(R.id.mcvCompressed);
        documentCard = findViewById(R.id.mcvDocument);
        imageCard = findViewById(R.id.mcvImage);
        videoCard = findViewById(R.id.mcvVideo);
        unknownCard = findViewById(R.id.mcvUnknown);
        duplicateCard = findViewById(R.id.mcvDuplicateFiles);
        emptyFoldersCard = findViewById(R.id.mcvEmptyFolders);
        emptyFilesCard = findViewById(R.id.mcvEmptyFiles);

        // Only these ten cards register this listener, so every click in onClick matches exactly
        // one case.
        apkCard.setOnClickListener(this);
        audioCard.setOnClickListener(this);
        compressedCard.setOnClickListener(this);
        documentCard.setOnClickListener(this);
        imageCard.setOnClickListener(this);
        videoCard.setOnClickListener(this);
        unknownCard.setOnClickListener(this);
        duplicateCard.setOnClickListener(this);
        emptyFoldersCard.setOnClickListener(this);
        emptyFilesCard.setOnClickListener(this);
    }

    /**
     * The switch uses R.id values as case labels, which lint flags as non-constant resource ids.
     * The annotation silences that warning.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Every branch fills in the same three extras: the SourceType as "action", a string
        // resource id as "title", and the card's current text as "subtitle".
        Intent intent = new Intent(this, CleanStorageActivity.class);

        switch (v.getId()) {
            case R.id.mcvApk -> {
                intent.putExtra("action", CleanStorageActivity.SourceType.SOURCE_APK);
                intent.putExtra("title", R.string.apk_files);
                // The subtitle is whatever onResume last wrote. CleanStorageActivity shows it
                // first, then replaces it when it calls updateSubtitle.
                intent.putExtra("subtitle", apkInfoText.getText().toString());
            }
            case R.id.mcvAudio -> {
                intent.putExtra("action", CleanStorageActivity.SourceType.SOURCE_AUDIO);
                intent.putExtra("title", R.string.audio_files);
                intent.putExtra("subtitle", audioInfoText.getText().toString());
            }
            case R.id.mcvCompressed -> {
                intent.putExtra("action", CleanStorageActivity.SourceType.SOURCE_COMPRESSED);
                intent.putExtra("title", R.string.compressed_files);
                intent.putExtra("subtitle", compressedInfoText.getText().toString());
            }
            case R.id.mcvDocument -> {
                intent.putExtra("action", CleanStorageActivity.SourceType.SOURCE_DOCUMENT);
                intent.putExtra("title", R.string.document_files);
                intent.putExtra("subtitle", documentInfoText.getText().toString());
            }
            case R.id.mcvImage -> {
                intent.putExtra("action", CleanStorageActivity.SourceType.SOURCE_IMAGE);
                intent.putExtra("title", R.string.image_files);
                intent.putExtra("subtitle", imageInfoText.getText().toString());
            }
            case R.id.mcvVideo -> {
                intent.putExtra("action", CleanStorageActivity.SourceType.SOURCE_VIDEO);
                intent.putExtra("title", R.string.video_files);
                intent.putExtra("subtitle", videoInfoText.getText().toString());
            }
            case R.id.mcvUnknown -> {
                intent.putExtra("action", CleanStorageActivity.SourceType.SOURCE_UNKNOWN);
                intent.putExtra("title", R.string.unknown_files);
                intent.putExtra("subtitle", unknownInfoText.getText().toString());
            }
            case R.id.mcvDuplicateFiles -> {
                intent.putExtra("action", CleanStorageActivity.SourceType.SOURCE_DUPLICATE);
                intent.putExtra("title", R.string.duplicate_files);
                intent.putExtra("subtitle", duplicateInfoText.getText().toString());
            }
            case R.id.mcvEmptyFolders -> {
                intent.putExtra("action", CleanStorageActivity.SourceType.SOURCE_EMPTY_FOLDERS);
                intent.putExtra("title", R.string.empty_folders);
                intent.putExtra("subtitle", emptyFoldersInfoText.getText().toString());
            }
            case R.id.mcvEmptyFiles -> {
                intent.putExtra("action", CleanStorageActivity.SourceType.SOURCE_EMPTY_FILES);
                intent.putExtra("title", R.string.empty_files);
                intent.putExtra("subtitle", emptyFilesInfoText.getText().toString());
            }
        }
        // The intent is started after the switch, so all ten branches share this one launch.
        startActivity(intent);
    }

    //#############################################################################//
    //#                              ACTIVITY LIFECYCLE                           #//
    //#############################################################################//

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    //#############################################################################//
    //#                            DEEP COMMON LOGIC STARTS HERE                  #//
    //#############################################################################//

    @Override
    public final void onResume() {
        // This runs on the first show and on every return from CleanStorageActivity. Each run
        // makes separate countFiles and sizeOf queries for each category, and the results are not
        // cached.
        super.onResume();

        // Files
        int apkFileCount = fileCache.countFiles(CleanStorageActivity.SourceType.SOURCE_APK);
        int audioFileCount = fileCache.countFiles(CleanStorageActivity.SourceType.SOURCE_AUDIO);
        int compressedFileCount = fileCache.countFiles(CleanStorageActivity.SourceType.SOURCE_COMPRESSED);
        int documentFileCount = fileCache.countFiles(CleanStorageActivity.SourceType.SOURCE_DOCUMENT);
        int imageFileCount = fileCache.countFiles(CleanStorageActivity.SourceType.SOURCE_IMAGE);
        int videoFileCount = fileCache.countFiles(CleanStorageActivity.SourceType.SOURCE_VIDEO);
        int unknownFileCount = fileCache.countFiles(CleanStorageActivity.SourceType.SOURCE_UNKNOWN);
        // The file total adds only the seven file-type counts. Duplicates, empty folders and empty
        // files are not included here. For example, 3 APKs plus 10 images and zero of the others
        // gives 13.
        long filesCount = apkFileCount + audioFileCount + compressedFileCount + documentFileCount +
                imageFileCount + videoFileCount + unknownFileCount;

        // Size
        long apkSize = fileCache.sizeOf(CleanStorageActivity.SourceType.SOURCE_APK);
        // The sizes are queried per type, in the same order as the counts above.
        long audioSize = fileCache.sizeOf(CleanStorageActivity.SourceType.SOURCE_AUDIO);
        long compressedSize = fileCache.sizeOf(CleanStorageActivity.SourceType.SOURCE_COMPRESSED);
        long documentSize = fileCache.sizeOf(CleanStorageActivity.SourceType.SOURCE_DOCUMENT);
        long imageSize = fileCache.sizeOf(CleanStorageActivity.SourceType.SOURCE_IMAGE);
        long videoSize = fileCache.sizeOf(CleanStorageActivity.SourceType.SOURCE_VIDEO);
        long unknownSize = fileCache.sizeOf(CleanStorageActivity.SourceType.SOURCE_UNKNOWN);

        // Update texts
        apkInfoText.setText(String.format(Locale.ENGLISH, "%d files, %s", apkFileCount, SizeFormatter.format(apkSize)));
        // Locale.ENGLISH keeps the digits in ASCII whatever the device locale is.
        // CleanStorageActivity formats with the default locale instead.
        audioInfoText.setText(String.format(Locale.ENGLISH, "%d files, %s", audioFileCount, SizeFormatter.format(audioSize)));
        compressedInfoText.setText(String.format(Locale.ENGLISH, "%d files, %s", compressedFileCount, SizeFormatter.format(compressedSize)));
        documentInfoText.setText(String.format(Locale.ENGLISH, "%d files, %s", documentFileCount, SizeFormatter.format(documentSize)));
        imageInfoText.setText(String.format(Locale.ENGLISH, "%d files, %s", imageFileCount, SizeFormatter.format(imageSize)));
        videoInfoText.setText(String.format(Locale.ENGLISH, "%d files, %s", videoFileCount, SizeFormatter.format(videoSize)));
        unknownInfoText.setText(String.format(Locale.ENGLISH, "%d files, %s", unknownFileCount, SizeFormatter.format(unknownSize)));
        // The total size is the sum of the seven per-type sizes, so it matches the file total
        // above it.
        filesTotalInfoText.setText(String.format(Locale.ENGLISH, "%d files, %s", filesCount, SizeFormatter.format(apkSize + audioSize + compressedSize + documentSize + imageSize + videoSize + unknownSize)));

        // Others
        int emptyFolderFileCount = fileCache.countFiles(CleanStorageActivity.SourceType.SOURCE_EMPTY_FOLDERS);
        // Duplicates get both a count and a size. Empty folders and empty files only get a count,
        // and no size is queried for them.
        int duplicateFileCount = fileCache.countFiles(CleanStorageActivity.SourceType.SOURCE_DUPLICATE);
        long duplicateSize = fileCache.sizeOf(CleanStorageActivity.SourceType.SOURCE_DUPLICATE);
        int emptyFilesCount = fileCache.countFiles(CleanStorageActivity.SourceType.SOURCE_EMPTY_FILES);

        // Logs the duplicate count and size at error level under a fixed tag.
        Log.e("@@@@@@@@@", "setData: " + duplicateFileCount + ", " + duplicateSize);

        // Empty folders are reported as folders, not files.
        emptyFoldersInfoText.setText(String.format(Locale.ENGLISH, "%d folders", emptyFolderFileCount));
        duplicateInfoText.setText(String.format(Locale.ENGLISH, "%d files, %s", duplicateFileCount, SizeFormatter.format(duplicateSize)));
        // The others total combines the duplicate count with the empty-folder count, and its size
        // comes from duplicates only. Empty files are left out of this total.
        othersTotalInfoText.setText(String.format(Locale.ENGLISH, "%d files, %d folders, %s", duplicateFileCount, emptyFolderFileCount, SizeFormatter.format(duplicateSize)));
        // Empty files get a count only, matching the count-only subtitle CleanStorageActivity uses
        // for them.
        emptyFilesInfoText.setText(String.format(Locale.ENGLISH, "%d files", emptyFilesCount));
    }
}
