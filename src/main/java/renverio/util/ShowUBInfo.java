/*
 * Command-line entry that fetches one fixed JSON resource with HTMLTools.getWebResource, parses it
 * with JSONData.parseTerm and prints the parsed form.
 */
package renverio.util;

import renverio.com.HTMLTools;
import renverio.data.JSONData;

public final class ShowUBInfo {

    private ShowUBInfo() { }

    public static void main(String[] args) {
        String sUrl = "https://poolbets.hs.llnwd.net/pia/api/v1/cache/coupon/supertoto/complete/1756.json?lang=sv";
        String page = HTMLTools.getWebResource(sUrl);
        // Returns without output if the fetch gave nothing.
        if (page == null || page.equals("")) {
            return;
        }
        JSONData jData = JSONData.parseTerm(page);
        System.out.println("jData: " + jData.print());
    }

}
