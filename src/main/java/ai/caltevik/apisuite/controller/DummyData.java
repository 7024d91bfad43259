package ai.caltevik.apisuite.controller;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

public class DummyData {
    // Fields of different types
    private BigDecimal bigDecimalField;  // BigDecimal
    private BigInteger bigIntegerField;  // BigInteger
    private LocalDate localDateField;  // Date
    private LocalDateTime localDateTimeField;  // Date
    private UUID uuidField;  // UUID
    private StringBuilder stringBuilderField;  // StringBuilder
    private StringBuffer stringBufferField;  // StringBuffer
    private Class<?> classField;  // Class
    private EnumSample enumField;  // Enum
    private Queue<String> stringQueue;  // Queue

    private byte byteField;
    private short shortField;
    private int intField;
    private long longField;
    private float floatField;
    private double doubleField;
    private char charField;
    private boolean booleanField;
    private Byte wrappedByteField;
    private Short wrappedShortField;
    private Integer wrappedIntField;
    private Long wrappedLongField;
    private Float wrappedFloatField;
    private Double wrappedDoubleField;
    private Character wrappedCharField;
    private Boolean wrappedBooleanField;
    private String stringField;

    // Collections
    private int[] intArray;
    private String[] stringArray;
    private List<String> stringList;
    private Set<Integer> intSet;
    private Map<String, Integer> stringIntMap;

    // Nested class
    private NestedDummyData nestedDummyData;

    // Enum
    private EnumSample enumSample;

    // Getters and Setters

    public BigDecimal getBigDecimalField() {
        return bigDecimalField;
    }

    public BigInteger getBigIntegerField() {
        return bigIntegerField;
    }

    public LocalDate getLocalDateField() {
        return localDateField;
    }

    public LocalDateTime getLocalDateTimeField() {
        return localDateTimeField;
    }

    public UUID getUuidField() {
        return uuidField;
    }

    public StringBuilder getStringBuilderField() {
        return stringBuilderField;
    }

    public StringBuffer getStringBufferField() {
        return stringBufferField;
    }

    public Class<?> getClassField() {
        return classField;
    }

    public EnumSample getEnumField() {
        return enumField;
    }

    public Queue<String> getStringQueue() {
        return stringQueue;
    }

    public byte getByteField() {
        return byteField;
    }

    public short getShortField() {
        return shortField;
    }

    public int getIntField() {
        return intField;
    }

    public long getLongField() {
        return longField;
    }

    public float getFloatField() {
        return floatField;
    }

    public double getDoubleField() {
        return doubleField;
    }

    public char getCharField() {
        return charField;
    }

    public boolean isBooleanField() {
        return booleanField;
    }

    public Byte getWrappedByteField() {
        return wrappedByteField;
    }

    public Short getWrappedShortField() {
        return wrappedShortField;
    }

    public Integer getWrappedIntField() {
        return wrappedIntField;
    }

    public Long getWrappedLongField() {
        return wrappedLongField;
    }

    public Float getWrappedFloatField() {
        return wrappedFloatField;
    }

    public Double getWrappedDoubleField() {
        return wrappedDoubleField;
    }

    public Character getWrappedCharField() {
        return wrappedCharField;
    }

    public Boolean getWrappedBooleanField() {
        return wrappedBooleanField;
    }

    public String getStringField() {
        return stringField;
    }

    public int[] getIntArray() {
        return intArray;
    }

    public String[] getStringArray() {
        return stringArray;
    }

    public List<String> getStringList() {
        return stringList;
    }

    public Set<Integer> getIntSet() {
        return intSet;
    }

    public Map<String, Integer> getStringIntMap() {
        return stringIntMap;
    }

    public NestedDummyData getNestedDummyData() {
        return nestedDummyData;
    }

    public EnumSample getEnumSample() {
        return enumSample;
    }

    public void setBigDecimalField(final BigDecimal bigDecimalField) {
        this.bigDecimalField = bigDecimalField;
    }

    public void setBigIntegerField(final BigInteger bigIntegerField) {
        this.bigIntegerField = bigIntegerField;
    }

    public void setLocalDateField(final LocalDate localDateField) {
        this.localDateField = localDateField;
    }

    public void setLocalDateTimeField(final LocalDateTime localDateTimeField) {
        this.localDateTimeField = localDateTimeField;
    }

    public void setUuidField(final UUID uuidField) {
        this.uuidField = uuidField;
    }

    public void setStringBuilderField(final StringBuilder stringBuilderField) {
        this.stringBuilderField = stringBuilderField;
    }

    public void setStringBufferField(final StringBuffer stringBufferField) {
        this.stringBufferField = stringBufferField;
    }

    public void setClassField(final Class<?> classField) {
        this.classField = classField;
    }

    public void setEnumField(final EnumSample enumField) {
        this.enumField = enumField;
    }

    public void setStringQueue(final Queue<String> stringQueue) {
        this.stringQueue = stringQueue;
    }

    public void setByteField(final byte byteField) {
        this.byteField = byteField;
    }

    public void setShortField(final short shortField) {
        this.shortField = shortField;
    }

    public void setIntField(final int intField) {
        this.intField = intField;
    }

    public void setLongField(final long longField) {
        this.longField = longField;
    }

    public void setFloatField(final float floatField) {
        this.floatField = floatField;
    }

    public void setDoubleField(final double doubleField) {
        this.doubleField = doubleField;
    }

    public void setCharField(final char charField) {
        this.charField = charField;
    }

    public void setBooleanField(final boolean booleanField) {
        this.booleanField = booleanField;
    }

    public void setWrappedByteField(final Byte wrappedByteField) {
        this.wrappedByteField = wrappedByteField;
    }

    public void setWrappedShortField(final Short wrappedShortField) {
        this.wrappedShortField = wrappedShortField;
    }

    public void setWrappedIntField(final Integer wrappedIntField) {
        this.wrappedIntField = wrappedIntField;
    }

    public void setWrappedLongField(final Long wrappedLongField) {
        this.wrappedLongField = wrappedLongField;
    }

    public void setWrappedFloatField(final Float wrappedFloatField) {
        this.wrappedFloatField = wrappedFloatField;
    }

    public void setWrappedDoubleField(final Double wrappedDoubleField) {
        this.wrappedDoubleField = wrappedDoubleField;
    }

    public void setWrappedCharField(final Character wrappedCharField) {
        this.wrappedCharField = wrappedCharField;
    }

    public void setWrappedBooleanField(final Boolean wrappedBooleanField) {
        this.wrappedBooleanField = wrappedBooleanField;
    }

    public void setStringField(final String stringField) {
        this.stringField = stringField;
    }

    public void setIntArray(final int[] intArray) {
        this.intArray = intArray;
    }

    public void setStringArray(final String[] stringArray) {
        this.stringArray = stringArray;
    }

    public void setStringList(final List<String> stringList) {
        this.stringList = stringList;
    }

    public void setIntSet(final Set<Integer> intSet) {
        this.intSet = intSet;
    }

    public void setStringIntMap(final Map<String, Integer> stringIntMap) {
        this.stringIntMap = stringIntMap;
    }

    public void setNestedDummyData(final NestedDummyData nestedDummyData) {
        this.nestedDummyData = nestedDummyData;
    }

    public void setEnumSample(final EnumSample enumSample) {
        this.enumSample = enumSample;
    }

    @java.lang.SuppressWarnings("all")
    @lombok.Generated
    public DummyData(final BigDecimal bigDecimalField, final BigInteger bigIntegerField, final LocalDate localDateField, final LocalDateTime localDateTimeField, final UUID uuidField, final StringBuilder stringBuilderField, final StringBuffer stringBufferField, final Class<?> classField, final EnumSample enumField, final Queue<String> stringQueue, final byte byteField, final short shortField, final int intField, final long longField, final float floatField, final double doubleField, final char charField, final boolean booleanField, final Byte wrappedByteField, final Short wrappedShortField, final Integer wrappedIntField, final Long wrappedLongField, final Float wrappedFloatField, final Double wrappedDoubleField, final Character wrappedCharField, final Boolean wrappedBooleanField, final String stringField, final int[] intArray, final String[] stringArray, final List<String> stringList, final Set<Integer> intSet, final Map<String, Integer> stringIntMap, final NestedDummyData nestedDummyData, final EnumSample enumSample) {
        this.bigDecimalField = bigDecimalField;
        this.bigIntegerField = bigIntegerField;
        this.localDateField = localDateField;
        this.localDateTimeField = localDateTimeField;
        this.uuidField = uuidField;
        this.stringBuilderField = stringBuilderField;
        this.stringBufferField = stringBufferField;
        this.classField = classField;
        this.enumField = enumField;
        this.stringQueue = stringQueue;
        this.byteField = byteField;
        this.shortField = shortField;
        this.intField = intField;
        this.longField = longField;
        this.floatField = floatField;
        this.doubleField = doubleField;
        this.charField = charField;
        this.booleanField = booleanField;
        this.wrappedByteField = wrappedByteField;
        this.wrappedShortField = wrappedShortField;
        this.wrappedIntField = wrappedIntField;
        this.wrappedLongField = wrappedLongField;
        this.wrappedFloatField = wrappedFloatField;
        this.wrappedDoubleField = wrappedDoubleField;
        this.wrappedCharField = wrappedCharField;
        this.wrappedBooleanField = wrappedBooleanField;
        this.stringField = stringField;
        this.intArray = intArray;
        this.stringArray = stringArray;
        this.stringList = stringList;
        this.intSet = intSet;
        this.stringIntMap = stringIntMap;
        this.nestedDummyData = nestedDummyData;
        this.enumSample = enumSample;
    }

    @java.lang.SuppressWarnings("all")
    @lombok.Generated
    public DummyData() {
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("all")
    @lombok.Generated
    public java.lang.String toString() {
        return "DummyData(bigDecimalField=" + this.getBigDecimalField() + ", bigIntegerField=" + this.getBigIntegerField() + ", localDateField=" + this.getLocalDateField() + ", localDateTimeField=" + this.getLocalDateTimeField() + ", uuidField=" + this.getUuidField() + ", stringBuilderField=" + this.getStringBuilderField() + ", stringBufferField=" + this.getStringBufferField() + ", classField=" + this.getClassField() + ", enumField=" + this.getEnumField() + ", stringQueue=" + this.getStringQueue() + ", byteField=" + this.getByteField() + ", shortField=" + this.getShortField() + ", intField=" + this.getIntField() + ", longField=" + this.getLongField() + ", floatField=" + this.getFloatField() + ", doubleField=" + this.getDoubleField() + ", charField=" + this.getCharField() + ", booleanField=" + this.isBooleanField() + ", wrappedByteField=" + this.getWrappedByteField() + ", wrappedShortField=" + this.getWrappedShortField() + ", wrappedIntField=" + this.getWrappedIntField() + ", wrappedLongField=" + this.getWrappedLongField() + ", wrappedFloatField=" + this.getWrappedFloatField() + ", wrappedDoubleField=" + this.getWrappedDoubleField() + ", wrappedCharField=" + this.getWrappedCharField() + ", wrappedBooleanField=" + this.getWrappedBooleanField() + ", stringField=" + this.getStringField() + ", intArray=" + java.util.Arrays.toString(this.getIntArray()) + ", stringArray=" + java.util.Arrays.deepToString(this.getStringArray()) + ", stringList=" + this.getStringList() + ", intSet=" + this.getIntSet() + ", stringIntMap=" + this.getStringIntMap() + ", nestedDummyData=" + this.getNestedDummyData() + ", enumSample=" + this.getEnumSample() + ")";
    }

    @SuppressWarnings({"unused", "all"})
    public static class NestedDummyData {

        public int getNestedField() {
            return nestedField;
        }

        public DeeperNestedDummyData getDeeperNestedDummyData() {
            return deeperNestedDummyData;
        }

        public void setNestedField(final int nestedField) {
            this.nestedField = nestedField;
        }

        public void setDeeperNestedDummyData(final DeeperNestedDummyData deeperNestedDummyData) {
            this.deeperNestedDummyData = deeperNestedDummyData;
        }

        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        public NestedDummyData(final int nestedField, final DeeperNestedDummyData deeperNestedDummyData) {
            this.nestedField = nestedField;
            this.deeperNestedDummyData = deeperNestedDummyData;
        }

        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        public NestedDummyData() {
        }

        @java.lang.Override
        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        public java.lang.String toString() {
            return "DummyData.NestedDummyData(nestedField=" + this.getNestedField() + ", deeperNestedDummyData=" + this.getDeeperNestedDummyData() + ")";
        }
        private int nestedField;
        private DeeperNestedDummyData deeperNestedDummyData;
    }

    @SuppressWarnings({"unused", "all"})
    public static class DeeperNestedDummyData {

        public String getDeeperNestedField() {
            return deeperNestedField;
        }

        public List<Map<String, List<Integer>>> getComplexNestedField() {
            return complexNestedField;
        }

        public void setDeeperNestedField(final String deeperNestedField) {
            this.deeperNestedField = deeperNestedField;
        }

        public void setComplexNestedField(final List<Map<String, List<Integer>>> complexNestedField) {
            this.complexNestedField = complexNestedField;
        }

        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        public DeeperNestedDummyData(final String deeperNestedField, final List<Map<String, List<Integer>>> complexNestedField) {
            this.deeperNestedField = deeperNestedField;
            this.complexNestedField = complexNestedField;
        }

        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        public DeeperNestedDummyData() {
        }

        @java.lang.Override
        @java.lang.SuppressWarnings("all")
        @lombok.Generated
        public java.lang.String toString() {
            return "DummyData.DeeperNestedDummyData(deeperNestedField=" + this.getDeeperNestedField() + ", complexNestedField=" + this.getComplexNestedField() + ")";
        }
        private String deeperNestedField;
        private List<Map<String, List<Integer>>> complexNestedField;
    }

    public enum EnumSample {
        VALUE1, VALUE2
    }
}
