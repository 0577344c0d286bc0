/*
 * Wraps a servlet request upload behind a bean property: the caller sets the save path first, then
 * doUpload hands the request and that path to JadeHttpFileUpload.upload.
 */
package brisaren.jade.http;

import javax.servlet.http.HttpServletRequest;

public class JadeHttpUploadBean {
    /**
     * Stays null until setSavePath is called, and doUpload passes it on unchanged, null included.
     */
    private String savePath = null;

    public String[] doUpload(HttpServletRequest req) throws Exception {
        return JadeHttpFileUpload.upload(req, getSavePath());
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }
}
