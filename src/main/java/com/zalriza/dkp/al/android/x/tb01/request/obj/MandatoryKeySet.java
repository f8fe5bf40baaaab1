package com.zalriza.dkp.al.android.x.tb01.request.obj;

import com.zalriza.dkp.al.android.secure.Pki;
import com.zalriza.dkp.al.android.x.tb01.secure.RsaKeyCreator;
import com.zalriza.dkp.al.android.x.tb01.value.BoxKeyOwnerType;
import com.zalriza.dkp.al.android.x.tb01.value.KeyFormType;

import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;

import org.json.JSONObject;
import org.spongycastle.util.encoders.Base64;

//------------------------------------------------------------------------------------------------------
// 필수 키 세트 항목을 ViewerBoxKeyInfoForBoxing 으로 파싱하기 위한 객체
//------------------------------------------------------------------------------------------------------
public class MandatoryKeySet
{
	//-----------------------------------------------------------------------------
	// 형식 : { a:키 문자열, b:ownerId, c:ownerType, d:공개키(modulus 또는 PEM), e:exponent }
	//-----------------------------------------------------------------------------
	public static final ViewerBoxKeyInfoForBoxing parseBoxKeyInfo(final KeyFormType keyFormType, final JSONObject jsonObject)
	throws Exception
	{
		// 값이 없으면 예외가 발생한다
		final String encryptedAdminKey = jsonObject.getString("a");
		// All of a, b and c are read as strings and then parsed, so a missing key or a non-numeric
		// value throws instead of falling back to a default.
		final long ownerId = Long.parseLong(jsonObject.getString("b"));
		final BoxKeyOwnerType ownerType = BoxKeyOwnerType.fromCode( Integer.parseInt(jsonObject.getString("c")) );
		// The public key is parsed before the result object is built, so a bad key aborts parsing
		// and no partial object is returned.
		final PublicKey publicKey = parsePublicKey(keyFormType, jsonObject);
		
		final ViewerBoxKeyInfoForBoxing boxKeyInfo = new ViewerBoxKeyInfoForBoxing();
		boxKeyInfo.ownerId = ownerId;
		boxKeyInfo.ownerType = ownerType;
		boxKeyInfo.publicKey = publicKey;
		
		// 키 종류별로 알맞는 필드에 값을 넣어준다
		switch (ownerType)
		{
			case B2B_SA_ADK:           boxKeyInfo.adk = encryptedAdminKey; break;
			case B2B_DECRYPT_TREE:     boxKeyInfo.decryptTree = encryptedAdminKey; break;
			default: break;
		}
		
		return boxKeyInfo;
	}
	
	/**
	 * Returns null when keyFormType matches neither case, so callers of parseBoxKeyInfo can
	 * receive an object whose publicKey is null.
	 */
	private static final PublicKey parsePublicKey(final KeyFormType keyFormType, final JSONObject jsonObject)
	throws Exception
	{
		PublicKey publicKey = null;
		
		// 공개키 값 추출
		switch (keyFormType)
		{
			// modulus와 exponent를 받았을 때
			case MODULUS_N_EXPONENT:
			{
				// Both "d" and "e" must be present in this form; getString throws if either is
				// missing.
				final String modulus  = jsonObject.getString("d");
				final String exponent = jsonObject.getString("e");
				//
				final byte[] modulusBytes  = Base64.decode(modulus);
				final byte[] exponentBytes = Base64.decode(exponent);
				
				// 공개키 생성부분은 암호화부에서 처리하며, 이를 위해 정보를 전달한다
				final RSAPublicKey key = RsaKeyCreator.createPublicKey(modulusBytes, exponentBytes);

				publicKey = key;
				
				break;
			}
			
			// PEM 인코딩 된 키를 받았을 때
			case PEM:
			{
				// In PEM form only "d" is used, and any "e" value is ignored.
				final String encodedPrivateKey = jsonObject.getString("d");

				// 공개키 생성부분은 암호화부에서 처리하며, 이를 위해 PEM 인코딩된 정보만 전달한다
				publicKey = Pki.parsePublicKey(encodedPrivateKey);

				break;
			}
			
			// 지원하지 않는 키 인코딩 방식
			default:
				break;
		}
		
		return publicKey;
	}

}
