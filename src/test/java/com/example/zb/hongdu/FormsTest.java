/*
 * Exercises the app's four forms end to end through the AppTestBase helpers. Each test logs in as
 * user 1 and reaches a form from the bookcase or desk menu. It checks validation toasts, uploads a
 * picture through a simulated album pick, submits, and waits for the shared lists or labels to
 * show the server's answer.
 */
package com.example.zb.hongdu;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;

import com.example.zb.hongdu.tool.SelectPicPopupWindow;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 书屋 forms: write a note, upload a new page, edit a book, add a book.
 */
public class FormsTest extends AppTestBase {

    /** Taps the form's picture, picks a file from the album and waits for its upload. */
    private void pickAndUpload(int pictureId, final int progressId) throws Exception {
        click(pictureId);
        // The tap must have started SelectPicPopupWindow for a result; that Intent is used to
        // answer it.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SelectPicPopupWindow.class.getName(), pick.getComponent().getClassName());
        File picture = File.createTempFile("picked", ".png");
        // A copy in a temp file gives the picker a plain file Uri, like an album choice.
        Files.copy(new File("stubs/server/img/page4.png").toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Result code 1 with the Uri as data is what SelectPicPopupWindow returns for an album
        // pick.
        shadowOf(activity).receiveResult(pick, 1, new Intent().setData(Uri.fromFile(picture)));
        waitForText(progressId, "上传完成");
        // The name the app keeps for the uploaded picture must start with up.
        assertTrue(HDApplication.tmpImgName.startsWith("up"));
    }

    @Test
    public void writesANote() throws Exception {
        asUser1WithBooks();
        // The book at position 2 has no pages, so the note menu must refuse with a toast.
        item(R.id.rvBooklistInBookcase, 2).findViewById(R.id.ivBookcoverInBookcase).performClick();
        waitUntil("empty book", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(R.id.tvDeskEmptyTip).equals(activity.getString(R.string.empty_book_tip));
            }
        });
        menu(2).performClick();
        assertEquals("先有书页，才能做笔记哦", ShadowToast.getTextOfLatestToast());

        openBook(1, "page3.png");
        // Dropping the logined entry makes the note menu ask for a login; the entry is put back
        // right after.
        HDApplication.sharedPreferences.edit().remove("logined").commit();
        menu(2).performClick();
        assertEquals("登录后才能添加笔记，请到 我的资料 登录", ShadowToast.getTextOfLatestToast());
        HDApplication.sharedPreferences.edit().putString("logined", "true").commit();

        menu(2).performClick();
        idle();
        assertShown(R.id.llNoteToolbar);
        assertFalse(shown(R.id.flMenuItemsInBookdesk));
        // The note toolbar offers seven type buttons; the one at position 1 selects type K.
        assertEquals(7, HDApplication.noteButtons.size());
        item(R.id.rvNoteTypeButtons, 1).performClick();
        idle();
        assertEquals("K", HDApplication.currentNotenewType);
        assertShown(R.id.flNoteNewContainer);
        click(R.id.tvSubmitNote);
        // Empty note text is rejected with a toast.
        assertEquals("笔记内容不能为空", ShadowToast.getTextOfLatestToast());
        type(R.id.etNoteText, "好了歌");
        pickAndUpload(R.id.ivUploadNoteImg, R.id.tvNoteImgUploadProgress);
        click(R.id.tvSubmitNote);
        // Three notes on the page after submitting; the new note is listed first, with its
        // picture.
        waitForPageNotes(3);
        assertFalse(shown(R.id.flNoteNewContainer));
        assertEquals("好了歌", itemText(R.id.rvNotesOfPage, 0, R.id.tvNoteText));
        assertTrue(item(R.id.rvNotesOfPage, 0).findViewById(R.id.ivNoteImg).isShown());

        click(R.id.tvBackToDeskMenu);
        assertShown(R.id.flMenuItemsInBookdesk);
        assertFalse(shown(R.id.llNoteToolbar));
    }

    @Test
    public void uploadsANewPage() throws Exception {
        asUser1WithBooks();
        openBook(1, "page3.png");
        menu(4).performClick();
        idle();
        assertShown(R.id.flPageNewContainer);
        assertFalse(shown(R.id.llRoom));
        click(R.id.tvSubmitPage);
        assertEquals("请先选择书页图片", ShadowToast.getTextOfLatestToast());
        pickAndUpload(R.id.ivUploadNewPage, R.id.tvPageUploadProgress);
        // The name is taken right after the upload, because the submitted page must show that same
        // image.
        final String pageImg = HDApplication.tmpImgName;
        click(R.id.tvSubmitPage);
        waitForText(R.id.tvHiddenPageImgName, pageImg);
        assertShown(R.id.llRoom);
        // The new page becomes the current one, with id 6.
        assertEquals("6", HDApplication.currentPageId);
    }

    @Test
    public void editsABook() throws Exception {
        asUser1WithBooks();
        openBook(1, "page3.png");
        menu(5).performClick();
        idle();
        assertShown(R.id.flBookNewContainer);
        assertEquals("红楼梦", text(R.id.etBooknameInNewBook));
        assertEquals("曹雪芹", text(R.id.etAuthorInNewBook));
        // The edit form is prefilled with the book's name, author and current cover.
        assertEquals("cover1.png", HDApplication.tmpImgName);
        type(R.id.etBooknameInNewBook, "石头记");
        pickAndUpload(R.id.ivUploadBookcover, R.id.tvBookcoverUploadProgress);
        final String cover = HDApplication.tmpImgName;
        click(R.id.tvSubmitBook);
        waitUntil("edited book", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The edited book is expected at index 0 of the reloaded list.
                return HDApplication.booksForBookcase.get(0).bookname.equals("石头记");
            }
        });
        assertEquals(cover, HDApplication.booksForBookcase.get(0).bookcover);
        assertShown(R.id.llRoom);
        // the reloaded bookcase still marks the book on the desk
        waitUntil("highlight", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View edited = item(R.id.rvBooklistInBookcase, 0).findViewById(R.id.ivBookcoverInBookcase);
                // Until the list is laid out, the lookup or cast may throw, which waitUntil counts
                // as not met.
                return ((ColorDrawable) edited.getBackground()).getColor() == Color.YELLOW;
            }
        });
    }

    @Test
    public void addsABook() throws Exception {
        asUser1WithBooks();
        click(R.id.tvAddBook);
        // Add mode is flagged before the empty form opens.
        assertTrue(HDApplication.isAddNewBook);
        assertShown(R.id.flBookNewContainer);
        assertEquals("", text(R.id.etBooknameInNewBook));
        click(R.id.tvSubmitBook);
        assertEquals("书名不能为空", ShadowToast.getTextOfLatestToast());
        type(R.id.etBooknameInNewBook, "水浒传");
        type(R.id.etAuthorInNewBook, "施耐庵");
        pickAndUpload(R.id.ivUploadBookcover, R.id.tvBookcoverUploadProgress);
        click(R.id.tvSubmitBook);
        waitUntil("new book", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A fourth book appears, listed first with the entered name and author.
                return HDApplication.booksForBookcase.size() == 4;
            }
        });
        assertEquals("水浒传", HDApplication.booksForBookcase.get(0).bookname);
        assertEquals("施耐庵", HDApplication.booksForBookcase.get(0).authorname);

        // Cancelling a reopened form closes it and shows llRoom again.
        click(R.id.tvAddBook);
        click(R.id.tvCancelBook);
        assertFalse(shown(R.id.flBookNewContainer));
        assertShown(R.id.llRoom);
    }
}
