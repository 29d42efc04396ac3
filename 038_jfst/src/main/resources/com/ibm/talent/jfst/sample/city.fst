match(longest)
advance(skip)
2 3
|Token[_string == "New"]/+City|Token[_string ~= "york"]/-City[name = _string, normalized = @@com.ibm.dltj.featurenormalizers.ConvertToLowerCase()]|
: 0 2 -1
: 1 3 -1
t -1
end
