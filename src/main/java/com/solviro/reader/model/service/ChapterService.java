/*
 * Stores and reads per-chapter files for downloaded books under the app base path. It also splits
 * plain-text local books into chapters and keeps them in a static cache keyed by Uri. Each
 * downloaded chapter lives in base/books/<bookId>/ as <chapterId>.hy for the content and
 * <chapterId>_extras.hy for Gson-serialized ChapterCacheExtras. saveChapterWithExtras writes both
 * files, and getChapterContent decrypts the content and checks it against the key in the extras
 * file, deleting both files when the check fails. getAllDownloadedChapters counts a chapter only
 * when both files exist, and getLocalBook parses a local book once so later calls reuse the cached
 * LocalBook.
 */
package com.solviro.reader.model.service;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solviro.reader.activity.localBook.LocalBook;
import com.solviro.reader.activity.localBook.LocalChapter;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.model.dao.ChapterDao;
import com.solviro.reader.model.domain.ChapterCacheExtras;
import com.solviro.reader.model.domain.ChapterResult;
import com.solviro.reader.model.domain.ChapterResultLocal;
import com.solviro.reader.util.FileUtil;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.MD5;
import com.solviro.reader.util.StringUtil;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChapterService {


    private static final String TAG = "ChapterService";

    /**
     * Cache of parsed local books keyed by their Uri. Entries are only added, by getLocalBook, and
     * nothing in this class removes them, so a changed file at the same Uri keeps its first parse.
     */
    private static HashMap<Uri,LocalBook> localBookMap = new HashMap<Uri,LocalBook>();

    private static int flag = 0;

    /**
     * Root folder that holds every book directory; delBookAll removes this same path.
     */
    public static String getBookBasePath(){
        return ReaderApplication.getInstance().getBasePath() + File.separatorChar + "books";
    }
    /**
     * Directory for one book: base "/x" and bookId 7 give "/x/books/7".
     */
    public static String getBookBasePath(String basePath,int bookId){
        return basePath + File.separatorChar + "books" + File.separatorChar + bookId ;
    }

    public static String getBookPath(int bookId){
        return getBookBasePath(ReaderApplication.getInstance().getBasePath() , bookId );
    }

    /**
     * Computing any chapter path also creates the book directory with mkdirs, so callers that only
     * read or check files still leave an empty directory behind. Chapter 12 of book 7 maps to
     * ".../books/7/12.hy", and the sibling helpers below differ only in their suffix.
     */
    public static String getChapterPath(String basePath,int bookId, int chapterId) {
        String bookPath = getBookBasePath(basePath , bookId) ;
        File dirFile = new File(bookPath);
        dirFile.mkdirs();
        return bookPath + File.separatorChar + chapterId + ".hy";
    }

    public static String getChapterExtrasPath(String basePath,int bookId, int chapterId) {
        String bookPath = getBookBasePath(basePath , bookId) ;
        File dirFile = new File(bookPath);
        dirFile.mkdirs();
        return bookPath + File.separatorChar + chapterId + "_extras.hy";
    }

    public static String getChapterAdditionalPath(String basePath,int bookId, int chapterId) {
        String bookPath = getBookBasePath(basePath , bookId) ;
        File dirFile = new File(bookPath);
        dirFile.mkdirs();
        return bookPath + File.separatorChar + chapterId + "_additional.hy";
    }

    public static String getChapterMd5Path(String basePath,int bookId, int chapterId) {
        String bookPath = getBookBasePath(basePath , bookId) ;
        File dirFile = new File(bookPath);
        dirFile.mkdirs();
        return bookPath + File.separatorChar + chapterId + "_md5.hy";
    }

    public static String getChapterNamePath(String basePath,int bookId, int chapterId) {
        String bookPath = getBookBasePath(basePath , bookId) ;
        File dirFile = new File(bookPath);
        dirFile.mkdirs();
        return bookPath + File.separatorChar + chapterId + "_name.hy";
    }

    /**
     * 删除章节文件
     * @param bookId
     * @param chapterId
     */
    public static void delChapterFile(int bookId,int chapterId){
        // Only the content and extras files are removed; the _additional, _md5 and _name files for
        // the chapter remain.
        LogUtil.logd(TAG,String.format("delChapterFile...booId=%d...chapterId=%d",bookId,chapterId));
        String path = getChapterPath(ReaderApplication.getInstance().getBasePath() , bookId , chapterId);
        ChapterDao.delFile(path);

        String epath = getChapterExtrasPath(ReaderApplication.getInstance().getBasePath() , bookId , chapterId);
        ChapterDao.delFile(epath);
    }

    /**
     * 删除此图书的全部章节文件
     * @param bookId
     */
    public static void delBook(int bookId){
        String path = getBookBasePath(ReaderApplication.getInstance().getBasePath() , bookId);
        // Removes the whole book directory, including every chapter file type.
        ChapterDao.delFile(path);
    }

    /**
     * 删除所有图书章节文件
     */
    public static void delBookAll(){
        String path = ReaderApplication.getInstance().getBasePath() + File.separatorChar + "books";
        ChapterDao.delFile(path);
    }

    /**
     * 异步删除全部图书
     */
    public static void delBookAllAsync(){

        // Runs on a new thread so the caller returns at once; completion is reported only in the
        // log, with the elapsed milliseconds.
        new Thread(){
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                LogUtil.logd(TAG,"--->图书删除开始");
                delBookAll();
                long end = System.currentTimeMillis();
                LogUtil.logd(TAG,"--->图书删除完毕，" + " 耗时" + (end - start )+"毫秒");
            }
        }.start();

    }

    /**
     * 获取章节内容
     */
    public static ChapterResult getChapterContent(int bookId,int chapterId){
        String basePath = ReaderApplication.getInstance().getBasePath();
        String cpath = getChapterPath(basePath , bookId , chapterId);
        // The decryption key is the chapter id in decimal, right-padded with '0' to eight
        // characters. Chapter 123 gives "12300000", and ids of eight or more digits are used
        // unchanged.
        String dd = String.valueOf(chapterId);
        int len = dd.length() ;
        if(len < 8){

            int dif = 8 - len;
            for(int i =0; i<dif; i++){
                dd += "0";
            }
        }
        return getChapterResult(bookId, chapterId, cpath, dd);
    }

    /**
     * 获取本地图书的章节内容
     * @param uri
     * @param chapterId
     * @return
     */
    public static ChapterResultLocal getChapterContentLocal(Uri uri , int chapterId){


        // State 3 is returned both when the book cannot be loaded or has no content and when
        // chapterId is out of range. State 1 carries the text, the title and the highest valid
        // chapter index.
        ChapterResultLocal chapterResult = new ChapterResultLocal();

        LocalBook localBook = getLocalBook(uri);
        if(localBook == null || localBook.isEmpty()){
            chapterResult.setState(3);
        }else{
            List<String> dataList = localBook.getChapterDataList();
            List<LocalChapter> chapterList = localBook.getChapterList();



            // chapterId is a zero-based index and must be valid in both the data list and the
            // chapter list.
            if(chapterId < dataList.size() && chapterId < chapterList.size() && chapterId >= 0){
                chapterResult.setState(1);
                chapterResult.setData(dataList.get(chapterId));
                chapterResult.setName(chapterList.get(chapterId).getName());
                // The last index is the size minus one, so 5 parsed chapters give 4.
                chapterResult.setLastChapterId(chapterList.size()-1);
            }else{
                chapterResult.setState(3);
            }

        }


        return chapterResult;
    }


    /**
     * Returns the cached parse when there is one; otherwise opens the Uri, parses it and caches
     * the result. It returns null for a null Uri, a missing scheme, a scheme other than content or
     * file, or an exception while opening or reading. None of these null results is cached, so the
     * next call tries again.
     */
    public static LocalBook getLocalBook(Uri uri){

        if(uri == null){
            return null;
        }

        LocalBook localBook = localBookMap.get(uri);
        if(localBook == null){
            FileInputStream fs = null;
            ParcelFileDescriptor fileDescriptor = null;
            try {

                String scheme = uri.getScheme();
                if(scheme == null){
                    return null;
                }
                String filePath = uri.getPath();
                // content Uris are opened through the ContentResolver in read mode; file Uris are
                // opened directly from their path.
                if (scheme.startsWith("content")) {
                    //for file path is content.
                    fileDescriptor = ReaderApplication.getContext().getContentResolver()
                            .openFileDescriptor(uri, "r");
                    //to judge if we have power to read file.
                    if (fileDescriptor != null) {
                        fileDescriptor.getFileDescriptor();
                        fs = new FileInputStream(fileDescriptor.getFileDescriptor());
                    }
                } else if (scheme.startsWith("file")) {
                    fs = new FileInputStream(filePath);
                }

                if(fs != null){

                    // The book name is the last path segment without its extension:
                    // "/a/b/novel.txt" gives "novel". A name whose only dot is at index 0, such as
                    // ".txt", is kept whole. For content Uris this is the Uri path, not a file
                    // system path.
                    int last = filePath.lastIndexOf("/");
                    String bookName = filePath.substring(last+1);
                    if(bookName.lastIndexOf(".") > 0){
                        bookName = bookName.substring(0 , bookName.lastIndexOf("."));
                    }

                    localBook = new LocalBook();
                    localBook.setName(bookName);
                    localBook.setPath(filePath);
                    List<String> chapterNameList = new ArrayList<String>();
                    List<String> chapterDataList = new ArrayList<String>();
                    List<LocalChapter> chapterList = new ArrayList<LocalChapter>();


                    // The text is decoded as GBK whatever the file's real encoding is.
                    InputStreamReader read = new InputStreamReader(fs,"gbk");
                    BufferedReader reader=new BufferedReader(read);
                    String lineTxt = null;
                    String name = null;
                    StringBuilder builder = new StringBuilder();
                    // 含有“第”和“章”的行视为章节标题
                    while((lineTxt = reader.readLine())!=null){

                        // Each new title closes the chapter collected so far, and text before the
                        // first title becomes a chapter named "开始", even when it is empty. Body
                        // lines are joined without line breaks, so the lines "A", "第1章 X", "B",
                        // "C" yield "开始" with "A" and "第1章 X" with "BC".
                        if(lineTxt.contains("第") && lineTxt.contains("章")){
                            if(name != null){
                                chapterNameList.add(name);
                                chapterDataList.add(builder.toString());
                            }else{
                                chapterNameList.add("开始");
                                chapterDataList.add(builder.toString());
                            }
                            builder = new StringBuilder();
                            name = lineTxt;
                        }else{
                            builder.append(lineTxt);
                        }

                    }

                    // The last open chapter is always added after the loop. If the file has no
                    // title line at all, this gives a single chapter with a null name that holds
                    // the whole text.
                    chapterNameList.add(name);
                    chapterDataList.add(builder.toString());

                    // Chapter ids are the list positions 0 to n-1, which match the index
                    // getChapterContentLocal expects.
                    for (int i = 0; i < chapterNameList.size(); i++) {
                        LocalChapter chapter = new LocalChapter();
                        chapter.setId(i);
                        chapter.setName(chapterNameList.get(i));
                        chapterList.add(chapter);
                    }
                    localBook.setChapterList(chapterList);
                    localBook.setChapterDataList(chapterDataList);

                    // The book is cached only after the whole file has been parsed.
                    localBookMap.put(uri,localBook);
                    fs.close();
                }


            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while opening or reading returns null instead of a partial book.
                localBook = null;
            } finally {
                if(fs != null){
                    try {
                        fs.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(fileDescriptor != null){
                    try {
                        fileDescriptor.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return localBook;
    }



    /**
     * 读取并校验章节内容
     * @param bookId
     * @param chapterId
     * @param cpath
     * @param dd
     * @return
     */
    @NonNull
    private static ChapterResult getChapterResult(int bookId, int chapterId, String cpath, String dd) {
        ChapterResult chapterResult = new ChapterResult();
        // dd is the padded key from getChapterContent. An empty or missing decrypted text yields
        // state 3 and leaves the files untouched.
        String content = ChapterDao.decryptContent(dd , cpath);

        if(StringUtil.strIsNull(content)){
            LogUtil.logd("checkChapterContent.content.length","0");
            chapterResult.setState(3);
        }else{
            LogUtil.logd("checkChapterContent.content","" + content.length());
            // On a checksum mismatch the state is 4 when external-storage read permission is
            // denied and 2 otherwise. In both cases the chapter's content and extras files are
            // then deleted, so hasChapter reports false afterwards.
            boolean checked = checkChapterContent(bookId, chapterId, content);
            if(checked){
                chapterResult.setData(content);
                chapterResult.setState(1);
            }else{

                if(ContextCompat.checkSelfPermission(ReaderApplication.getContext() , Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED){
                    chapterResult.setState(4);
                }else{


                    chapterResult.setState(2);


                }
                delChapterFile(bookId , chapterId);
            }
        }
        return chapterResult;
    }

    /**
     * 检测章节内容完整性
     * @param bookId
     * @param chapterId
     * @param chapterContent
     * @return
     */
    public static boolean checkChapterContent(int bookId, int chapterId, String chapterContent){
        // Returns false for empty content. When the extras hold no key the content is accepted
        // unchecked; otherwise the stored key must equal the first 16 characters of the string
        // MD5.MD5 returns for the content.
        boolean equal = false;
        if(StringUtil.strNotNull(chapterContent)){
            String md5 = getChapterMd5Content(bookId, chapterId);
            if(StringUtil.strIsNull(md5)){
                equal = true;
            }else {
                String checkMd5 = MD5.MD5(chapterContent);
                if (StringUtil.strNotNull(md5) && checkMd5 != null && md5.equals(checkMd5.substring(0, 16))) {
                    equal = true;
                }
            }
        }
        return equal;
    }

    public static String getChapterAdditionalContent(int bookId,int chapterId){
        // Returns null when the _additional file does not exist, without reading it.
        String path = getChapterAdditionalPath(ReaderApplication.getInstance().getBasePath() , bookId , chapterId);
        if(!FileUtil.hasFile(path)){
            return null;
        }
        return ChapterDao.getContent(path);
    }

    public static String getChapterMd5Content(int bookId,int chapterId){
        // The checksum key comes from the extras file, not from the separate _md5 file, and is
        // null when no extras object is obtained.
        ChapterCacheExtras extras = getChapterExtras(bookId , chapterId);
        if(extras != null){
            return extras.getKey();
        }else {
            return null;
        }
    }

    public static String getChapterNameContent(int bookId,int chapterId){
        String path = getChapterNamePath(ReaderApplication.getInstance().getBasePath() , bookId , chapterId);
        if(!FileUtil.hasFile(path)){
            return null;
        }
        return ChapterDao.getContent(path);
    }

    public static boolean saveChapter(int bookId,int chapterId,String chapterName , String content,String additional,String md5) throws Exception {
        return true;
    }

    /**
     * Checks only the content file, so a chapter without its extras file counts here but not in
     * getAllDownloadedChapters.
     */
    public static boolean hasChapter(int bookId,int chapterId){
        String path = getChapterPath(ReaderApplication.getInstance().getBasePath(),bookId,chapterId);
        return FileUtil.hasFile(path);
    }

    /**
     * 存储章节
     * @param bookId
     * @param chapterId
     * @param chapterString
     * @return
     * @throws IOException
     */
    public static boolean saveChapterWithExtras(int bookId,int chapterId,String chapterString) throws IOException {
        // chapterString is a JSON document. The whole string is deserialized into
        // ChapterCacheExtras and saved as the extras file, and then its "message" field is saved
        // as the chapter content. Extras are written first, so a failed content write leaves an
        // extras file with no content file, which getAllDownloadedChapters ignores. The returned
        // value reflects only the content write.
        boolean result =false;

        String basePath = ReaderApplication.getInstance().getBasePath();
        String path = getChapterPath(basePath,bookId,chapterId);

        saveChapterExtras(bookId,chapterId,chapterString);
        JSONObject chapterJSONObject = JsonUtil.getJSONObject(chapterString);
        String chapterContent = JsonUtil.getString(chapterJSONObject,"message");

        result = ChapterDao.saveContent(chapterContent,path);

        return result;
    }

    /**
     * 存储章节扩展信息
     * @param bookId
     * @param chapterId
     * @return
     * @throws IOException
     */
    public static boolean saveChapterExtras(int bookId,int chapterId,ChapterCacheExtras chapterCacheExtras) throws IOException {
        boolean result =false;

        String basePath = ReaderApplication.getInstance().getBasePath();
        String path = getChapterExtrasPath(basePath,bookId,chapterId);
        // Serialized with Gson so that getChapterExtras can read it back into the same type.
        Gson gson = new GsonBuilder().create();
        result = ChapterDao.saveContent(gson.toJson(chapterCacheExtras),path);

        return result;
    }

    public static boolean saveChapterExtras(int bookId,int chapterId,String chapterCacheExtras) throws IOException {
        Gson gson = new Gson();
        return saveChapterExtras(bookId,chapterId,gson.fromJson(chapterCacheExtras, ChapterCacheExtras.class));
    }


    /**
     * 获取章节扩展信息
     * @param bookId
     * @param chapterId
     * @return
     */
    public static ChapterCacheExtras getChapterExtras(int bookId,int chapterId){
        // Unlike the _additional and _name readers, this does not check first that the file
        // exists. The result is whatever Gson yields for the text ChapterDao.getContent returns.
        String basePath = ReaderApplication.getInstance().getBasePath();
        String path = getChapterExtrasPath(basePath,bookId,chapterId);
        String chapterExtrasString = ChapterDao.getContent(path);
        Gson gson = new Gson();
        return gson.fromJson(chapterExtrasString,ChapterCacheExtras.class);
    }

    /**
     * 获取全部已下载的章节
     */
    public static List<Integer> getAllDownloadedChapters(int bookId){
        // Returns the ids of chapters that have both "<id>.hy" and "<id>_extras.hy" in the book
        // directory, in no guaranteed order. A missing directory makes listFiles return null,
        // which gives an empty list.
        List<Integer> downloadedChapterIds = new ArrayList<Integer>();
        File bookFile = new File(getBookPath(bookId));
        File[] files = bookFile.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                return s.endsWith(".hy");
            }
        });

        if(files == null || files.length == 0){
            return downloadedChapterIds;
        }
        List<String> chapterContentList = new ArrayList<String>();
        List<String> chapterExtraList = new ArrayList<String>();
        for(int i=0;i<files.length ; i++){
            File file = files[i];
            // Stripping ".hy" turns "12.hy" into "12" and "12_extras.hy" into "12_extras". Other
            // suffixes, such as "12_md5", land in the content list but never match an extras
            // entry, so they are ignored.
            String fileName = file.getName().replace(".hy","");
            if(!fileName.contains("_extras")){
                chapterContentList.add(fileName);
            }else{
                fileName = fileName.replace("_extras","");
                chapterExtraList.add(fileName);
            }

        }

        // 只有内容文件和扩展信息文件都存在的章节才算已下载
        for(int i=0;i<chapterContentList.size();i++){
            String chapter = chapterContentList.get(i);

            if(chapterExtraList .contains(chapter)){

                try {
                    // A parsed id of 0 is left out of the result.
                    Integer cid = StringUtil.str2Int(chapter);
                    if(cid != 0){
                        downloadedChapterIds.add(cid);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }


        return downloadedChapterIds;

    }


}
