package com.galdetra;

/**
 * Resource ids for drawables; pass them to resource lookups rather than relying on their numeric
 * values.
 */
public abstract class R$drawable {

        public static int ic_app_logo=0x7f040000;
        public static int ic_ball=0x7f040001;
}
