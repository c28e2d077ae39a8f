/*
 * Builds an OkHttp request body that streams a file to the server in 2048-byte chunks. After each
 * chunk it reports upload progress as a whole-number percentage through the given callback.
 */
package com.evlarix.network;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.internal.Util;

import java.io.File;
import java.io.IOException;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class FileRequestBody {
	public static RequestBody create(final MediaType mediaType, final File file,final DataResultCall dataResultCall) {
		return new RequestBody() {
			@Override
			public MediaType contentType() {
				return mediaType;
			}

			@Override
			public long contentLength() {
				return file.length();
			}

			@Override
			public void writeTo(BufferedSink sink) throws IOException {
				Source source = null;
				try {
					long contentLength = file.length();
					double sum=0;
					Buffer buf = new Buffer();
					source = Okio.source(file);
					long len = 0;
					while ((len =source.read(buf,2048))!=-1) {
						sum+=len;
						sink.write(buf,len);
						// Because sum is a double, the ratio is not cut to zero by integer
						// division: 2048 of 10000 bytes gives 20.48, reported as 20.
						if (dataResultCall!=null)
							dataResultCall.onProgress((long)(sum/contentLength*100));
					}
				} finally {
					Util.closeQuietly(source);
				}
			}
		};
	}
}
