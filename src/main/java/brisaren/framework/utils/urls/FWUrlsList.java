/*
 * Holds an ordered, package-private list of FWUrl objects. URLs can be appended at the end and
 * removed from either end or by index, so callers can treat it as a stack or a queue. Additions,
 * reads, removals and size lock on the backing list. The copy constructor copies each URL through
 * the FWUrl copy constructor, so the copy holds its own URL objects rather than sharing the
 * source's.
 */
package brisaren.framework.utils.urls;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

final class FWUrlsList implements Serializable {
    private static final long serialVersionUID = 1L;
    private List m_urlList = new ArrayList();

    /**
     * Constructeur sans paramètre pour les futurs clones...
     */
    public FWUrlsList() {
        super();
    }

    /**
     * Crée une copie de la liste passée en paramètre.
     */
    public FWUrlsList(FWUrlsList copyUrl) {
        super();

        for (int i = 0, size = copyUrl.size(); i < size; i++) {
            addUrl(new FWUrl(copyUrl.getUrlAt(i)));
        }
    }

    public void addUrl(FWUrl newUrl) {
        synchronized (m_urlList) {
            m_urlList.add(newUrl);
        }
    }

    public boolean addUrl(String strUrl) {
        FWUrl url = new FWUrl();
        // The URL is added even when parsing fails, and the returned flag only tells the caller
        // whether it parsed. A failed URL keeps the fields set before the failure and the defaults
        // for the rest.
        boolean ok = url.parse(strUrl);
        addUrl(url);

        return ok;
    }

    public FWUrl getLastUrl() {
        FWUrl result = null;

        if (m_urlList.size() > 0) {
            synchronized (m_urlList) {
                result = (FWUrl) m_urlList.get(m_urlList.size() - 1);
            }
        }

        return result;
    }

    public FWUrl getUrlAt(int index) {
        FWUrl result = null;

        // An empty list gives null for any index, while on a non-empty list the index goes
        // straight to List.get.
        if (m_urlList.size() > 0) {
            synchronized (m_urlList) {
                result = (FWUrl) m_urlList.get(index);
            }
        }

        return result;
    }

    /**
     * Suppression du premier URL de la pile.
     */
    public FWUrl removeFirstURL() {
        if (size() == 0) {
            return null;
        }
        return removeUrlAt(0);
    }

    /**
     * Suppression du dernier URL de la pile.
     */
    public FWUrl removeLastURL() {
        if (size() == 0) {
            return null;
        }
        return removeUrlAt(size() - 1);
    }

    public FWUrl removeUrlAt(int index) {
        FWUrl result = null;

        // An index at or past the end gives null instead of removing anything; for example, with 2
        // URLs, removeUrlAt(2) returns null.
        if (m_urlList.size() > index) {
            synchronized (m_urlList) {
                result = (FWUrl) m_urlList.remove(index);
            }
        }

        return result;
    }

    public int size() {
        int result = -1;

        synchronized (m_urlList) {
            result = m_urlList.size();
        }

        return result;
    }
}
