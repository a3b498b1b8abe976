/*
 * Passes the given bytes to ByteSupport.ByteArrayHolder and supplies default bytes decoded by
 * ByteCodec.
 */
package app.core;

final class EmptyKeyBlock extends ByteSupport.ByteArrayHolder {

EmptyKeyBlock(final byte[] bytes){
    super(bytes);
}

@Override
protected final byte[] getDefaultBytes(){
    return ByteSupport.ByteCodec.decode("");
};

}
