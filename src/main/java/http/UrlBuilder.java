/*
 * Assembles a URL string from a host, an optional port, path segments and query parameters, all
 * set through chained calls that return the builder. build requires a non-empty host and appends
 * every part as given, with no encoding and no scheme added.
 */
package http;

import app.errors.CryptoException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UrlBuilder {
	private final List pathSegments = new ArrayList();
	/**
	 * Because this is a HashMap, parameters come out in its iteration order rather than insertion
	 * order, and a repeated key keeps only its last value.
	 */
	private final Map queryParams = new HashMap();
	private String host;
	private String port;

	public UrlBuilder addPathSegment( String pathSegment ) {
		this.pathSegments.add( pathSegment );
		return this;
	}

	public UrlBuilder setPort( String port ) {
		this.port = port;
		return this;
	}

	public UrlBuilder setHost( String host ) {
		this.host = host;
		return this;
	}

	public UrlBuilder addQueryParam( String key, String value ) {
		this.queryParams.put( key, value );
		return this;
	}

	public String build() throws CryptoException {
		if ( host == null || host.isEmpty() ) {
			throw new CryptoException( "URL is null" );
		}

		StringBuilder sb = new StringBuilder();

		sb.append( this.host );
		// A null or empty port adds no colon, so the host stands alone.
		if ( this.port != null && !"".equals( this.port ) ) {
			sb.append( ":" );
			sb.append( this.port );
		}

		if ( !pathSegments.isEmpty() ) {
			for ( Object segment : pathSegments ) {
				sb.append( "/" );
				sb.append( segment );
			}
		}

		if ( !queryParams.isEmpty() ) {
			sb.append( "?" );
			Set entries = queryParams.entrySet();
			for ( Object entry : entries ) {
				String key = ( String ) ( ( Map.Entry ) entry ).getKey();
				String value = ( String ) ( ( Map.Entry ) entry ).getValue();
				sb.append( key );
				sb.append( "=" );
				sb.append( value );
				sb.append( "&" );
			}
			// Each pair ends in "&", so the final one is removed; for example host "h", port "80",
			// segment "a" and k=v give "h:80/a?k=v".
			sb.deleteCharAt( sb.length() - 1 );
		}

		return sb.toString();
	}
}
