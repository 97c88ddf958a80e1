package fastcheck;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class Fastcheck {
	private Fastcheck() {
	}

	public static void registerAllExtensions(ExtensionRegistryLite registry) {
	}

	public interface Signed_partOrBuilder extends MessageLiteOrBuilder {


		int getRssi();


		int getCurrentTime();


		com.google.protobuf.ByteString getEncryptedToken();


		com.google.protobuf.ByteString getClientSalt();


		int getOpen100Ms();


		int getInterfaceValue();


		fastcheck.Fastcheck.Interface getInterface();
	}






	public static final class Signed_part extends
            GeneratedMessageLite<Signed_part, Signed_part.Builder> implements Signed_partOrBuilder {
		private Signed_part() {
			encryptedToken_ = com.google.protobuf.ByteString.EMPTY;
			clientSalt_ = com.google.protobuf.ByteString.EMPTY;
		}

		public static final int RSSI_FIELD_NUMBER = 1;
		private int rssi_;

		@Override
        public int getRssi() {
			return rssi_;
		}

		private void setRssi(int value) {

			rssi_ = value;
		}

		private void clearRssi() {

			rssi_ = 0;
		}

		public static final int CURRENT_TIME_FIELD_NUMBER = 2;
		private int currentTime_;

		@Override
        public int getCurrentTime() {
			return currentTime_;
		}

		private void setCurrentTime(int value) {

			currentTime_ = value;
		}

		private void clearCurrentTime() {

			currentTime_ = 0;
		}

		public static final int ENCRYPTED_TOKEN_FIELD_NUMBER = 3;
		private com.google.protobuf.ByteString encryptedToken_;

		@Override
        public com.google.protobuf.ByteString getEncryptedToken() {
			return encryptedToken_;
		}

		private void setEncryptedToken(com.google.protobuf.ByteString value) {
			value.getClass();

			encryptedToken_ = value;
		}

		private void clearEncryptedToken() {

			encryptedToken_ = getDefaultInstance().getEncryptedToken();
		}

		public static final int CLIENT_SALT_FIELD_NUMBER = 4;
		private com.google.protobuf.ByteString clientSalt_;

		@Override
        public com.google.protobuf.ByteString getClientSalt() {
			return clientSalt_;
		}

		private void setClientSalt(com.google.protobuf.ByteString value) {
			value.getClass();

			clientSalt_ = value;
		}

		private void clearClientSalt() {

			clientSalt_ = getDefaultInstance().getClientSalt();
		}

		public static final int OPEN_100MS_FIELD_NUMBER = 5;
		private int open100Ms_;

		@Override
        public int getOpen100Ms() {
			return open100Ms_;
		}

		private void setOpen100Ms(int value) {

			open100Ms_ = value;
		}

		private void clearOpen100Ms() {

			open100Ms_ = 0;
		}

		public static final int INTERFACE_FIELD_NUMBER = 6;
		private int interface_;

		@Override
        public int getInterfaceValue() {
			return interface_;
		}

		@Override
        public fastcheck.Fastcheck.Interface getInterface() {
			fastcheck.Fastcheck.Interface result = fastcheck.Fastcheck.Interface.forNumber(interface_);
			return result == null ? fastcheck.Fastcheck.Interface.UNRECOGNIZED : result;
		}

		private void setInterfaceValue(int value) {
			interface_ = value;
		}

		private void setInterface(fastcheck.Fastcheck.Interface value) {
			interface_ = value.getNumber();

		}

		private void clearInterface() {

			interface_ = 0;
		}

		public static fastcheck.Fastcheck.Signed_part parseFrom(ByteBuffer data)
                throws InvalidProtocolBufferException {
			return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
		}

		public static fastcheck.Fastcheck.Signed_part parseFrom(ByteBuffer data,
				ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
			return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data,
				extensionRegistry);
		}

		public static fastcheck.Fastcheck.Signed_part parseFrom(
				com.google.protobuf.ByteString data) throws InvalidProtocolBufferException {
			return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
		}

		public static fastcheck.Fastcheck.Signed_part parseFrom(
				com.google.protobuf.ByteString data,
				ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
			return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data,
				extensionRegistry);
		}

		public static fastcheck.Fastcheck.Signed_part parseFrom(byte[] data) throws InvalidProtocolBufferException {
			return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
		}

		public static fastcheck.Fastcheck.Signed_part parseFrom(byte[] data,
				ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
			return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data,
				extensionRegistry);
		}
		public static fastcheck.Fastcheck.Signed_part parseFrom(InputStream input)
                throws IOException {
			return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
		}
		public static fastcheck.Fastcheck.Signed_part parseFrom(
				InputStream input,
				ExtensionRegistryLite extensionRegistry)
                throws IOException {
			return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input,
				extensionRegistry);
		}
		public static fastcheck.Fastcheck.Signed_part parseDelimitedFrom(InputStream input)
                throws IOException {
			return parseDelimitedFrom(DEFAULT_INSTANCE, input);
		}
		public static fastcheck.Fastcheck.Signed_part parseDelimitedFrom(
				InputStream input,
				ExtensionRegistryLite extensionRegistry)
                throws IOException {
			return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
		}
		public static fastcheck.Fastcheck.Signed_part parseFrom(
				CodedInputStream input)
                throws IOException {
			return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
		}
		public static fastcheck.Fastcheck.Signed_part parseFrom(
				CodedInputStream input,
				ExtensionRegistryLite extensionRegistry)
                throws IOException {
			return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input,
				extensionRegistry);
		}

		public static Builder newBuilder() {
			return (Builder) DEFAULT_INSTANCE.createBuilder();
		}
		public static Builder newBuilder(fastcheck.Fastcheck.Signed_part prototype) {
			return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
		}



		public static final class Builder extends
                GeneratedMessageLite.Builder<
                        fastcheck.Fastcheck.Signed_part, Builder> implements Signed_partOrBuilder {
			// Construct using fastcheck.Fastcheck.Signed_part.newBuilder()
			private Builder() {
				super(DEFAULT_INSTANCE);
			}


			@Override
            public int getRssi() {
				return instance.getRssi();
			}
			public Builder setRssi(int value) {
				copyOnWrite();
				instance.setRssi(value);
				return this;
			}
			public Builder clearRssi() {
				copyOnWrite();
				instance.clearRssi();
				return this;
			}


			@Override
            public int getCurrentTime() {
				return instance.getCurrentTime();
			}
			public Builder setCurrentTime(int value) {
				copyOnWrite();
				instance.setCurrentTime(value);
				return this;
			}
			public Builder clearCurrentTime() {
				copyOnWrite();
				instance.clearCurrentTime();
				return this;
			}


			@Override
            public com.google.protobuf.ByteString getEncryptedToken() {
				return instance.getEncryptedToken();
			}
			public Builder setEncryptedToken(com.google.protobuf.ByteString value) {
				copyOnWrite();
				instance.setEncryptedToken(value);
				return this;
			}
			public Builder clearEncryptedToken() {
				copyOnWrite();
				instance.clearEncryptedToken();
				return this;
			}


			@Override
            public com.google.protobuf.ByteString getClientSalt() {
				return instance.getClientSalt();
			}
			public Builder setClientSalt(com.google.protobuf.ByteString value) {
				copyOnWrite();
				instance.setClientSalt(value);
				return this;
			}
			public Builder clearClientSalt() {
				copyOnWrite();
				instance.clearClientSalt();
				return this;
			}


			@Override
            public int getOpen100Ms() {
				return instance.getOpen100Ms();
			}
			public Builder setOpen100Ms(int value) {
				copyOnWrite();
				instance.setOpen100Ms(value);
				return this;
			}
			public Builder clearOpen100Ms() {
				copyOnWrite();
				instance.clearOpen100Ms();
				return this;
			}


			@Override
            public int getInterfaceValue() {
				return instance.getInterfaceValue();
			}
			public Builder setInterfaceValue(int value) {
				copyOnWrite();
				instance.setInterfaceValue(value);
				return this;
			}

			@Override
            public fastcheck.Fastcheck.Interface getInterface() {
				return instance.getInterface();
			}
			public Builder setInterface(fastcheck.Fastcheck.Interface value) {
				copyOnWrite();
				instance.setInterface(value);
				return this;
			}
			public Builder clearInterface() {
				copyOnWrite();
				instance.clearInterface();
				return this;
			}

		}
		@Override
        @SuppressWarnings({"unchecked", "fallthrough"})
		protected final Object dynamicMethod(
				GeneratedMessageLite.MethodToInvoke method,
				Object arg0, Object arg1) {
			switch (method) {
				case NEW_MUTABLE_INSTANCE: {
					return new fastcheck.Fastcheck.Signed_part();
				}
				case NEW_BUILDER: {
					return new Builder();
				}
				case BUILD_MESSAGE_INFO: {
					Object[] objects = new Object[] {
							"rssi_",
							"currentTime_",
							"encryptedToken_",
							"clientSalt_",
							"open100Ms_",
							"interface_",
					};
					String info =
							"\u0000\u0006\u0000\u0000\u0001\u0006\u0006\u0000\u0000\u0000\u0001\u000b" +
							"\u0002\u0006\u0003\n\u0004\n\u0005\u000b\u0006\f";
					return newMessageInfo(DEFAULT_INSTANCE, info, objects);
				}

				case GET_DEFAULT_INSTANCE: {
					return DEFAULT_INSTANCE;
				}
				case GET_PARSER: {
					com.google.protobuf.Parser<fastcheck.Fastcheck.Signed_part> parser = PARSER;
					if (parser == null) {
						synchronized (fastcheck.Fastcheck.Signed_part.class) {
							parser = PARSER;
							if (parser == null) {
								parser =
										new DefaultInstanceBasedParser<fastcheck.Fastcheck.Signed_part>(
										DEFAULT_INSTANCE);
								PARSER = parser;
							}
						}
					}
					return parser;
				}
				case GET_MEMOIZED_IS_INITIALIZED: {
					return (byte) 1;
				}
				case SET_MEMOIZED_IS_INITIALIZED: {
					return null;
				}
			}
			throw new UnsupportedOperationException();
		}


		private static final fastcheck.Fastcheck.Signed_part DEFAULT_INSTANCE;
		static {
			DEFAULT_INSTANCE = new fastcheck.Fastcheck.Signed_part();
			GeneratedMessageLite.registerDefaultInstance(
				fastcheck.Fastcheck.Signed_part.class, DEFAULT_INSTANCE);
		}

		public static fastcheck.Fastcheck.Signed_part getDefaultInstance() {
			return DEFAULT_INSTANCE;
		}

		private static volatile com.google.protobuf.Parser<fastcheck.Fastcheck.Signed_part> PARSER;

		public static com.google.protobuf.Parser<fastcheck.Fastcheck.Signed_part> parser() {
			return DEFAULT_INSTANCE.getParserForType();
		}
	}

	public interface Check_responseOrBuilder extends MessageLiteOrBuilder {


		com.google.protobuf.ByteString getSignature();


		com.google.protobuf.ByteString getClientSalt();


		boolean hasSignedPart();
		fastcheck.Fastcheck.Signed_part getSignedPart();
	}



	public static final class Check_response extends
            GeneratedMessageLite<Check_response, Check_response.Builder> implements Check_responseOrBuilder {
		private Check_response() {
			signature_ = com.google.protobuf.ByteString.EMPTY;
			clientSalt_ = com.google.protobuf.ByteString.EMPTY;
		}
		public static final int SIGNATURE_FIELD_NUMBER = 4;
		private com.google.protobuf.ByteString signature_;

		@Override
        public com.google.protobuf.ByteString getSignature() {
			return signature_;
		}

		private void setSignature(com.google.protobuf.ByteString value) {
			value.getClass();

			signature_ = value;
		}

		private void clearSignature() {

			signature_ = getDefaultInstance().getSignature();
		}

		public static final int CLIENT_SALT_FIELD_NUMBER = 5;
		private com.google.protobuf.ByteString clientSalt_;

		@Override
        public com.google.protobuf.ByteString getClientSalt() {
			return clientSalt_;
		}

		private void setClientSalt(com.google.protobuf.ByteString value) {
			value.getClass();

			clientSalt_ = value;
		}

		private void clearClientSalt() {

			clientSalt_ = getDefaultInstance().getClientSalt();
		}

		public static final int SIGNED_PART_FIELD_NUMBER = 6;
		private fastcheck.Fastcheck.Signed_part signedPart_;

		@Override
        public boolean hasSignedPart() {
			return signedPart_ != null;
		}

		@Override
        public fastcheck.Fastcheck.Signed_part getSignedPart() {
			return signedPart_ == null ? fastcheck.Fastcheck.Signed_part.getDefaultInstance() : signedPart_;
		}

		private void setSignedPart(fastcheck.Fastcheck.Signed_part value) {
			value.getClass();
  		signedPart_ = value;

		}

		private void mergeSignedPart(fastcheck.Fastcheck.Signed_part value) {
			value.getClass();
  		if (signedPart_ != null &&
					signedPart_ != fastcheck.Fastcheck.Signed_part.getDefaultInstance()) {
			signedPart_ =
				fastcheck.Fastcheck.Signed_part.newBuilder(signedPart_).mergeFrom(value).buildPartial();
		} else {
			signedPart_ = value;
		}

		}

		private void clearSignedPart() {  signedPart_ = null;

		}

		public static fastcheck.Fastcheck.Check_response parseFrom(ByteBuffer data)
                throws InvalidProtocolBufferException {
			return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
		}

		public static fastcheck.Fastcheck.Check_response parseFrom(ByteBuffer data,
				ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
			return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data,
				extensionRegistry);
		}

		public static fastcheck.Fastcheck.Check_response parseFrom(
				com.google.protobuf.ByteString data) throws InvalidProtocolBufferException {
			return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
		}

		public static fastcheck.Fastcheck.Check_response parseFrom(
				com.google.protobuf.ByteString data,
				ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
			return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data,
				extensionRegistry);
		}

		public static fastcheck.Fastcheck.Check_response parseFrom(byte[] data) throws InvalidProtocolBufferException {
			return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
		}

		public static fastcheck.Fastcheck.Check_response parseFrom(byte[] data,
				ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
			return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data,
				extensionRegistry);
		}
		public static fastcheck.Fastcheck.Check_response parseFrom(InputStream input)
                throws IOException {
			return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
		}
		public static fastcheck.Fastcheck.Check_response parseFrom(
				InputStream input,
				ExtensionRegistryLite extensionRegistry)
                throws IOException {
			return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input,
				extensionRegistry);
		}
		public static fastcheck.Fastcheck.Check_response parseDelimitedFrom(InputStream input)
                throws IOException {
			return parseDelimitedFrom(DEFAULT_INSTANCE, input);
		}
		public static fastcheck.Fastcheck.Check_response parseDelimitedFrom(
				InputStream input,
				ExtensionRegistryLite extensionRegistry)
                throws IOException {
			return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
		}
		public static fastcheck.Fastcheck.Check_response parseFrom(
				CodedInputStream input)
                throws IOException {
			return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
		}
		public static fastcheck.Fastcheck.Check_response parseFrom(
				CodedInputStream input,
				ExtensionRegistryLite extensionRegistry)
                throws IOException {
			return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input,
				extensionRegistry);
		}

		public static Builder newBuilder() {
			return (Builder) DEFAULT_INSTANCE.createBuilder();
		}
		public static Builder newBuilder(fastcheck.Fastcheck.Check_response prototype) {
			return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
		}



		public static final class Builder extends
                GeneratedMessageLite.Builder<
                        fastcheck.Fastcheck.Check_response, Builder> implements Check_responseOrBuilder {
			private Builder() {
				super(DEFAULT_INSTANCE);
			}


			@Override
            public com.google.protobuf.ByteString getSignature() {
				return instance.getSignature();
			}
			public Builder setSignature(com.google.protobuf.ByteString value) {
				copyOnWrite();
				instance.setSignature(value);
				return this;
			}
			public Builder clearSignature() {
				copyOnWrite();
				instance.clearSignature();
				return this;
			}


			@Override
            public com.google.protobuf.ByteString getClientSalt() {
				return instance.getClientSalt();
			}
			public Builder setClientSalt(com.google.protobuf.ByteString value) {
				copyOnWrite();
				instance.setClientSalt(value);
				return this;
			}
			public Builder clearClientSalt() {
				copyOnWrite();
				instance.clearClientSalt();
				return this;
			}


			@Override
            public boolean hasSignedPart() {
				return instance.hasSignedPart();
			}
			@Override
            public fastcheck.Fastcheck.Signed_part getSignedPart() {
				return instance.getSignedPart();
			}
			public Builder setSignedPart(fastcheck.Fastcheck.Signed_part value) {
				copyOnWrite();
				instance.setSignedPart(value);
				return this;
				}
			public Builder setSignedPart(
				fastcheck.Fastcheck.Signed_part.Builder builderForValue) {
				copyOnWrite();
				instance.setSignedPart(builderForValue.build());
				return this;
			}
			public Builder mergeSignedPart(fastcheck.Fastcheck.Signed_part value) {
				copyOnWrite();
				instance.mergeSignedPart(value);
				return this;
			}
			public Builder clearSignedPart() { copyOnWrite();
				instance.clearSignedPart();
				return this;
			}


		}
		@Override
        @SuppressWarnings({"unchecked", "fallthrough"})
		protected final Object dynamicMethod(
				GeneratedMessageLite.MethodToInvoke method,
				Object arg0, Object arg1) {
			switch (method) {
				case NEW_MUTABLE_INSTANCE: {
					return new fastcheck.Fastcheck.Check_response();
				}
				case NEW_BUILDER: {
					return new Builder();
				}
				case BUILD_MESSAGE_INFO: {
					Object[] objects = new Object[] {
						"signature_",
						"clientSalt_",
						"signedPart_",
					};
					String info =
							"\u0000\u0003\u0000\u0000\u0004\u0006\u0003\u0000\u0000\u0000\u0004\n\u0005" +
							"\n\u0006\t";
					return newMessageInfo(DEFAULT_INSTANCE, info, objects);
				}

				case GET_DEFAULT_INSTANCE: {
					return DEFAULT_INSTANCE;
				}
				case GET_PARSER: {
					com.google.protobuf.Parser<fastcheck.Fastcheck.Check_response> parser = PARSER;
					if (parser == null) {
						synchronized (fastcheck.Fastcheck.Check_response.class) {
							parser = PARSER;
							if (parser == null) {
								parser =
										new DefaultInstanceBasedParser<fastcheck.Fastcheck.Check_response>(
										DEFAULT_INSTANCE);
								PARSER = parser;
							}
						}
					}
					return parser;
				}
				case GET_MEMOIZED_IS_INITIALIZED: {
					return (byte) 1;
				}
				case SET_MEMOIZED_IS_INITIALIZED: {
					return null;
				}
			}
			throw new UnsupportedOperationException();
		}


		private static final fastcheck.Fastcheck.Check_response DEFAULT_INSTANCE;
		static {
			DEFAULT_INSTANCE = new fastcheck.Fastcheck.Check_response();
			GeneratedMessageLite.registerDefaultInstance(
				fastcheck.Fastcheck.Check_response.class, DEFAULT_INSTANCE);
		}

		public static fastcheck.Fastcheck.Check_response getDefaultInstance() {
			return DEFAULT_INSTANCE;
		}

		private static volatile com.google.protobuf.Parser<fastcheck.Fastcheck.Check_response> PARSER;

		public static com.google.protobuf.Parser<fastcheck.Fastcheck.Check_response> parser() {
			return DEFAULT_INSTANCE.getParserForType();
		}
	}

	public enum Interface implements Internal.EnumLite {
		DEFAULT(0),
		BLE(1),
		NFC(2),
		ONLINE(3),
		UNRECOGNIZED(-1),
		;

		public static final int DEFAULT_VALUE = 0;
		public static final int BLE_VALUE = 1;
		public static final int NFC_VALUE = 2;
		public static final int ONLINE_VALUE = 3;

		@Override
		public final int getNumber() {
			if (this == UNRECOGNIZED) {
				throw new IllegalArgumentException(
						"Can't get the number of an unknown enum value.");
			}
			return value;
		}

		@Deprecated
		public static Interface valueOf(int value) {
			return forNumber(value);
		}

		public static Interface forNumber(int value) {
			switch (value) {
				case 0: return DEFAULT;
				case 1: return BLE;
				case 2: return NFC;
				case 3: return ONLINE;
				default: return null;
			}
		}

		public static Internal.EnumLiteMap<Interface> internalGetValueMap() {
			return internalValueMap;
		}
		private static final Internal.EnumLiteMap<
				Interface> internalValueMap =
				new Internal.EnumLiteMap<Interface>() {
					@Override
					public Interface findValueByNumber(int number) {
						return Interface.forNumber(number);
					}
				};

		public static Internal.EnumVerifier internalGetVerifier() {
			return InterfaceVerifier.INSTANCE;
		}

		private static final class InterfaceVerifier implements
				Internal.EnumVerifier {
			static final Internal.EnumVerifier INSTANCE = new InterfaceVerifier();
			@Override
			public boolean isInRange(int number) {
				return Interface.forNumber(number) != null;
			}
		}

		private final int value;

		Interface(int value) {
			this.value = value;
		}
	}
}
