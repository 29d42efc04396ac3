2 3
|Token[_string == "Neu"]/+City|Token[_string == "York"]/-City[name = _string, normalized = @@com.ibm.dltj.featurenormalizers.Concatenate("de:",_string)]|
: 0 2 -1
: 1 3 -1
t -1
end
