/*
 * Computes request signatures. calculateSignature turns a request into a map sorted by key without
 * regard to case, joins it into a key=value&key=value string, and sign applies HMAC with the
 * secret key and then Base64-encodes the digest. A request can be a Map, or any object whose
 * fields are read by reflection up its class hierarchy. Only HmacSHA256 is supported: any other
 * algorithm name yields null. The Mac is the instance shared through HmacSHA256Singleton, so each
 * sign call locks it. AbstractSignValidator recomputes signatures here and compares them with the
 * signature a request carries.
 */
package com.alibaba.mozi.api.security;

import com.alibaba.mozi.api.constant.Algorithm;
import com.alibaba.mozi.api.util.StringUtils;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSigner {

    protected final static String ISO_8601_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    protected final static String SIGNATURE = "signature";
    protected final static String ENCODING  = "UTF-8";
    protected final static String EQUALS    = "=";
    protected final static String AND       = "&";


    protected static final String TIMESTAMP       = "timestamp";
    protected static final String NONCE_STR       = "nonceStr";

    private static String defaultAlgorithm = Algorithm.HMAC_SHA256;

    /**
     * Boxed types whose values are signed through String.valueOf. Reflection returns primitive
     * field values boxed, so this set is what actually matches them.
     */
    private static final Set<Class>primitiveTypes = new HashSet<Class>(8);
    static {
        primitiveTypes.add(Boolean.class);
        primitiveTypes.add(Byte.class);
        primitiveTypes.add(Character.class);
        primitiveTypes.add(Double.class);
        primitiveTypes.add(Float.class);
        primitiveTypes.add(Integer.class);
        primitiveTypes.add(Long.class);
        primitiveTypes.add(Short.class);
    }


    /**
     * 计算request中的signature值
     * @param request
     * @param secretKey
     * @param algorithm
     * @return
     */
    public String calculateSignature(Object request, String secretKey, String algorithm) {
        String stringToSign;
        // A Map is signed as-is, with its entries taken as key/value strings; any other object is
        // first flattened by toMap.
        if(request instanceof Map){
            stringToSign = calculateStringToSign((Map)request);
        }else{
            stringToSign = calculateStringToSign(toMap(request));
        }
        return sign(secretKey, stringToSign, algorithm);
    }

    /**
     * 使用secretKey对data签名，返回Base64编码结果；不支持的算法返回null
     * @param secretKey
     * @param data
     * @param algorithm
     * @return
     */
    public String sign(String secretKey, String data, String algorithm) {
        try {
            // A blank algorithm falls back to HmacSHA256, so callers may leave it empty.
            if (StringUtils.isBlank(algorithm)) {
                algorithm = defaultAlgorithm;
            }
            // Any other name returns null rather than throwing, so a null result means the
            // algorithm was not supported.
            if (!algorithm.equals(defaultAlgorithm)) {
                return null;
            }
            // 使用单例获取
            Mac mac = HmacSHA256Singleton.getInstance().getMac();

            // The Mac is shared process-wide and is not thread-safe. init and doFinal must run
            // under one lock so that no other thread can re-key it between the two calls.
            synchronized (mac) {
                mac.init(new SecretKeySpec(secretKey.getBytes(ENCODING), algorithm));
                return Base64.encodeToString(mac.doFinal(data.getBytes(ENCODING)), false);
            }
        } catch (Exception e) {
            // Checked failures, such as an unsupported encoding or an invalid key, are rethrown
            // unchecked with the cause attached.
            throw new RuntimeException("Unable to calculate a signature: " + e.getMessage(), e);
        }
    }


    /**
     * 将request转化成Map
     * @param request
     * @return
     */
    protected SortedMap<String, String> toMap(Object request) {
        // Key order ignores case, so 'Name' and 'name' collide: the later value replaces the
        // earlier one and keeps the first key's spelling.
        SortedMap<String, String> sorted = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

        // Fields arrive subclass first and then each superclass in turn, static fields such as
        // serialVersionUID included. A superclass field with the same name therefore overwrites
        // the subclass value.
        List<FieldData> fieldDataList = getFieldDataList(request);

        for(int i =0;i<fieldDataList.size();i++){
            FieldData fieldData = fieldDataList.get(i);
            Object value = fieldData.getFieldValue();
            // The signature field is excluded so the signed string doesn't include the value being
            // verified. Null fields are left out entirely rather than signed as 'null'.
            if(SIGNATURE.equals(fieldData.getFieldName())||null==value){
                continue;
            }
            String fname = fieldData.getFieldName();
            if (value instanceof String || isPrimitiveOrWrapper(value.getClass())) {
                sorted.put(fieldData.getFieldName(),String.valueOf(value));
            }else if(value instanceof Date){
                // Dates become UTC ISO-8601 strings with milliseconds. A new formatter is built
                // for each value because SimpleDateFormat is not thread-safe.
                SimpleDateFormat simpleDateFormat=new SimpleDateFormat(ISO_8601_DATE_FORMAT);
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                sorted.put(fieldData.getFieldName(),simpleDateFormat.format((Date) value));
            }else if(value instanceof List){
                // A List contributes only String.valueOf of its hashCode, not the text of its
                // elements.
                sorted.put(fieldData.getFieldName(), String.valueOf(value.hashCode()));
            }else if(value instanceof Map){
                // Map fields are flattened one level: entry k=v of field meta becomes key 'meta.k'
                // with String.valueOf(v), so a null entry value is signed as 'null'.
                for(Map.Entry<String,String> e : ((Map<String,String>)value).entrySet()){
                    sorted.put(fname+"."+e.getKey(), String.valueOf(e.getValue()));
                }
            }else{
                // 不签名其他属性
            }
        }
        // Values of other types, such as arrays or nested objects, never reach the map and so are
        // not covered by the signature.
        return sorted;
    }

    protected boolean isPrimitiveOrWrapper(Class<?> c) {
        if (null == c) {
            return false;
        }
        // c.isPrimitive() covers primitive class objects passed in directly; boxed values obtained
        // from field reads are matched by the set.
        return (c.isPrimitive() ||  primitiveTypes.contains(c));
    }


    /**
     * 组织签名串
     * @param parameters
     * @return
     */
    public String calculateStringToSign(Map parameters) {
        StringBuilder data = new StringBuilder();
        // Re-sorts whatever order the caller's map has, so a HashMap argument yields the same
        // string as a TreeMap with the same entries.
        SortedMap<String, String> sorted = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        sorted.putAll(parameters);
        int i =1;
        int length = parameters.size();
        // Example: {b=2, A=1} gives 'A=1&b=2'. Keys and values are not encoded, and a single entry
        // yields just 'key=value'.
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            data.append(e.getKey()).append(EQUALS).append(e.getValue());
            // When no two keys differ only in case, '&' follows each of the first n-1 of the n
            // entries.
            if (length > 1 && i < length){
                data.append(AND);
                i++;
            }
        }
        return data.toString();
    }

    /**
     * Reflection exceptions are swallowed, so a failure returns the fields collected up to that
     * point.
     */
    protected static List<FieldData> getFieldDataList(Object request){
        List<FieldData> fieldDatas = new ArrayList<FieldData>();
        Class<?> clazz = request.getClass();
        try{
            collectFieldData(request,fieldDatas, clazz);
        }catch(Exception e){
        }
        return fieldDatas;
    }

    private static void collectFieldData(Object request, List<FieldData> fieldDatas, Class<?> clazz) throws Exception{
        // Recursion stops at Object, so fields declared by Object itself are never read.
        if(clazz!=Object.class){
            addDeclaredFieldData(request, fieldDatas, clazz);
            // 循环向父类获取属性
            Class<?> superclass = clazz.getSuperclass();
            collectFieldData(request, fieldDatas, superclass);
        }
    }

    private static void addDeclaredFieldData(Object request, List<FieldData> fieldDatas, Class<?> clazz)throws Exception{
        Field[] fields = clazz.getDeclaredFields();
        for(Field field : fields ){
            // Lets private fields, such as pageNo, be read. If access is refused the exception
            // ends collection in getFieldDataList.
            field.setAccessible(true);
            FieldData fieldData = new FieldData();
            fieldData.setFieldName(field.getName());
            fieldData.setFieldValue(field.get(request));
            fieldDatas.add(fieldData);
        }
    }

}
