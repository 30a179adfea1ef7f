/*
 * Builds the DataAccessor that reads a source string in the way its AccessorType names: a file
 * path, a parsed Uri, an HTTP URL, an asset path or a content Uri string. Callers holding a stored
 * int code first turn it into a type with fromCode, then pass it to create, and getCode gives the
 * int back for storage.
 */
package com.melsatra.extradata;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Factory create DataAccessor
 */

class AccessorFactory {

    public static DataAccessor create(Context context,String src,AccessorType type){
        DataAccessor dataAccessor = null;
        // Every enum constant has a case, so a non-null type always yields an accessor, while a
        // null type throws NullPointerException at the switch.
        switch (type){
            case FILE:
                dataAccessor = new FileAccessor(new File(src));
                break;
            case URI:
                dataAccessor = new AssetDataSource(context, Uri.parse(src));
                break;
            case URL:
                dataAccessor = new HttpAccessor(src);
                break;
            case ASSERT:
                dataAccessor = new AssetAccessor(context,src);
                break;
            case DOCUMENT_FILE:
                dataAccessor = new UriAccessor(context,src);
                break;
        }
        return dataAccessor;
    }

    public enum  AccessorType{
        FILE(0),
        URI(1),
        URL(2),
        ASSERT(3),
        DOCUMENT_FILE(4);
        int code = -1;
        AccessorType(int type){
            this.code = type;
        }

        /**
         * Codes 0 to 4 match the constructor arguments; any other code, such as 7 or -1, falls
         * back to FILE rather than failing.
         */
        public static AccessorType fromCode(int type){
            AccessorType accessorType ;
            switch (type){
                case 0:
                    accessorType = FILE;
                    break;
                case 1:
                    accessorType = URI;
                    break;
                case 2:
                    accessorType = URL;
                    break;
                case 3:
                    accessorType = ASSERT;
                    break;
                case 4:
                    accessorType = DOCUMENT_FILE;
                    break;
                default:
                    accessorType = FILE;
                    break;
            }
            return accessorType;
        }

        public int getCode(){
            return code;
        }
    }
}
