package com.zalriza.dkp.al.android.x.tb01.request.obj;

import com.zalriza.dkp.al.android.secure.ShaCrypt;

//------------------------------------------------------------------------------------------------------
// 세 값을 ';' 로 이어 붙인 문자열의 해시 계산
//------------------------------------------------------------------------------------------------------
public class TrustHash {

	private String   strConcat;
	private byte[]   hash;
	//
	public final byte[]   getHash()   { return hash; }
	
	// 1. 소스 스트링을 바이트로 변환
	// 2. 소스 스트링을 해시함
	public TrustHash(final long crtTime, final String crtList, final long orgId)
	throws Exception
	{
		// Example: crtTime 100, crtList "x", orgId 7 give "100;x;7".
		this.strConcat = crtTime+";"+crtList+";"+orgId;
		// The hashed bytes are the UTF-8 form of the same text, so hashing and comparing elsewhere
		// must use this exact order and the ';' separator.
		this.hash      = ShaCrypt.sha256( (crtTime+";"+crtList+";"+orgId).getBytes("utf-8") );
	}
	
}
