/*
 * Protocol message contract for the protobuf package, with a shared default instance whose URI is
 * ProtoType.Unknown.
 */
package com.yy.android.udbopensdk.protobuf;

public interface IProto {

    /**
     * A single shared anonymous instance that callers can use when no real message type applies.
     */
    IProto UnknownProto = new IProto() {
        @Override
        public Object getUri() {
            return ProtoType.Unknown;
        }
    };

    Object getUri();

    public enum ProtoType{
        Unknown,
        Async,
    }
}
