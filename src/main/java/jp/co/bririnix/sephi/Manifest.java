/*
 * Exposes this app's C2D_MESSAGE permission name as a string constant.
 */
package jp.co.bririnix.sephi;

public final class Manifest {

    public static final class permission {
        /**
         * GCM用、自アプリのパッケージからのブロードキャストのみを受け取るようにするためのパーミッション
         */

        public static final String C2D_MESSAGE="jp.co.bririnix.sephi.permission.C2D_MESSAGE";
    }
}
